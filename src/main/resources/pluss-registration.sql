-- The plug-in's registration with the server: its tables, the columns it adds to host objects, its
-- objects, attributes with their field classes, relationships, variables, services and messages.
-- Loaded by the server when its database is new; statements end with ';' at a line's end.

-- Map manager: a map (with the geometry service URL that the map configuration reads from it), its sites, map services
-- with their layers, geocode and geometry services.
create table PLUSSMAPMANAGER (PLUSSMAPMANAGERID bigint, MAPNAME varchar(30), DESCRIPTION varchar(100), ACTIVE smallint default 0,
  AUTOCREATEWOFC varchar(30), AUTOCREATEWOLABEL varchar(50), AUTOCREATESRFC varchar(30), AUTOCREATESRLABEL varchar(50),
  GEOMSERVURL varchar(512));
create table PLUSSMAPSITES (PLUSSMAPSITESID bigint, MAPNAME varchar(30), SITEID varchar(8));
create table PLUSSMAPSERVICE (PLUSSMAPSERVICEID bigint, MAPNAME varchar(30), MAPSERVICEUID integer, SERVICENAME varchar(100),
  URL varchar(512), TRANSPARENCY integer, VISIBLE smallint default 1, SERVICEORDER integer);
create table PLUSSMAPSERVICELAYER (PLUSSMAPSERVICELAYERID bigint, MAPNAME varchar(30), MAPSERVICEUID integer, ID varchar(20),
  LAYERNAME varchar(254), OBJECTNAME varchar(30), VISIBLE smallint default 1);
create table PLUSSGEOCODESERVICE (PLUSSGEOCODESERVICEID bigint, MAPNAME varchar(30), GEOCODENAME varchar(100), URL varchar(512));
create table PLUSSGEOMETRYSERVICE (PLUSSGEOMETRYSERVICEID bigint, MAPNAME varchar(30), GEOMSERVURL varchar(512));

insert into MAXOBJECT (OBJECTNAME, CLASSNAME, PERSISTENT) values
  ('PLUSSMAPMANAGER', 'psdi.pluss.app.plussmngr.PlusSMapManagerSet', 1),
  ('PLUSSMAPSITES', 'psdi.pluss.app.plussmngr.PlusSMapSiteSet', 1),
  ('PLUSSMAPSERVICE', 'psdi.pluss.app.plussmngr.PlusSMapServiceSet', 1),
  ('PLUSSMAPSERVICELAYER', 'psdi.pluss.app.plussmngr.PlusSMapServiceLayerSet', 1),
  ('PLUSSGEOCODESERVICE', 'psdi.pluss.app.plussmngr.PlusSGeocodeServiceSet', 1),
  ('PLUSSGEOMETRYSERVICE', 'psdi.pluss.app.plussmngr.PlusSGeometryServiceSet', 1);

insert into MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, CLASSNAME, MAXTYPE, REQUIRED, DEFAULTVALUE, MAXATTRIBUTEID) values
  ('PLUSSMAPMANAGER', 'MAPNAME', null, 'UPPER', 1, null, 1),
  ('PLUSSMAPMANAGER', 'ACTIVE', null, 'YORN', 0, '0', 2),
  ('PLUSSMAPMANAGER', 'AUTOCREATEWOFC', 'psdi.pluss.app.plussmngr.PlusSFldAutoCreateWOFeatureClass', 'UPPER', 0, null, 3),
  ('PLUSSMAPMANAGER', 'AUTOCREATEWOLABEL', 'psdi.pluss.app.plussmngr.PlusSFldAutoCreateWOLabel', 'UPPER', 0, null, 4),
  ('PLUSSMAPMANAGER', 'AUTOCREATESRFC', 'psdi.pluss.app.plussmngr.PlusSFldAutoCreateSRFeatureClass', 'UPPER', 0, null, 5),
  ('PLUSSMAPMANAGER', 'AUTOCREATESRLABEL', 'psdi.pluss.app.plussmngr.PlusSFldAutoCreateSRLabel', 'UPPER', 0, null, 6),
  ('PLUSSMAPMANAGER', 'GEOMSERVURL', 'psdi.pluss.app.plussmngr.PlusSFldGeomServURL', 'ALN', 0, null, 7),
  ('PLUSSMAPSITES', 'MAPNAME', null, 'UPPER', 1, null, 10),
  ('PLUSSMAPSITES', 'SITEID', 'psdi.app.site.FldSiteID', 'UPPER', 1, null, 11),
  ('PLUSSMAPSERVICE', 'MAPNAME', null, 'UPPER', 1, null, 20),
  ('PLUSSMAPSERVICE', 'SERVICENAME', 'psdi.pluss.app.plussmngr.PlusSFldUniqueServiceName', 'ALN', 1, null, 21),
  ('PLUSSMAPSERVICE', 'URL', 'psdi.pluss.app.plussmngr.PlusSFldUniqueURL', 'ALN', 1, null, 22),
  ('PLUSSMAPSERVICE', 'TRANSPARENCY', 'psdi.pluss.app.plussmngr.PlusSFldTransparency', 'INTEGER', 0, null, 23),
  ('PLUSSMAPSERVICE', 'VISIBLE', null, 'YORN', 0, '1', 24),
  ('PLUSSMAPSERVICELAYER', 'MAPNAME', null, 'UPPER', 1, null, 30),
  ('PLUSSMAPSERVICELAYER', 'ID', 'psdi.pluss.app.plussmngr.PlusSFldLayerId', 'ALN', 1, null, 31),
  ('PLUSSMAPSERVICELAYER', 'LAYERNAME', 'psdi.pluss.app.plussmngr.PlusSFldLayerName', 'ALN', 0, null, 32),
  ('PLUSSMAPSERVICELAYER', 'OBJECTNAME', 'psdi.pluss.app.plussmngr.PlusSFldObjectName', 'UPPER', 0, null, 33),
  ('PLUSSMAPSERVICELAYER', 'VISIBLE', null, 'YORN', 0, '1', 34),
  ('PLUSSGEOCODESERVICE', 'MAPNAME', null, 'UPPER', 1, null, 40),
  ('PLUSSGEOCODESERVICE', 'URL', 'psdi.pluss.app.plussmngr.PlusSFldGeocodeURL', 'ALN', 1, null, 41),
  ('PLUSSGEOMETRYSERVICE', 'MAPNAME', null, 'UPPER', 1, null, 50),
  ('PLUSSGEOMETRYSERVICE', 'GEOMSERVURL', 'psdi.pluss.app.plussmngr.PlusSFldGeomServURL', 'ALN', 1, null, 51);

insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values
  ('PLUSSMAPSITES', 'PLUSSMAPMANAGER', 'PLUSSMAPSITES', 'mapname = :mapname'),
  ('PLUSSMAPSERVICE', 'PLUSSMAPMANAGER', 'PLUSSMAPSERVICE', 'mapname = :mapname'),
  ('PLUSSGEOCODESERVICE', 'PLUSSMAPMANAGER', 'PLUSSGEOCODESERVICE', 'mapname = :mapname'),
  ('PLUSSGEOMETRYSERVICE', 'PLUSSMAPMANAGER', 'PLUSSGEOMETRYSERVICE', 'mapname = :mapname'),
  ('PLUSSMAPSERVICELAYER', 'PLUSSMAPMANAGER', 'PLUSSMAPSERVICELAYER', 'mapname = :mapname'),
  ('PLUSSMAPSERVICELAYER', 'PLUSSMAPSERVICE', 'PLUSSMAPSERVICELAYER', 'mapname = :mapname and mapserviceuid = :mapserviceuid');

insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) values
  ('plussmapmanager', 'pluss_mapmanager_duplicateurl', 'Another map service of this map already has this URL.'),
  ('plussmapmanager', 'pluss_mapmanager_duplicateservicename', 'Another map service of this map already has this name.'),
  ('PLUSSMAPMANAGER', 'INVALIDTRANSPARENCY', 'The transparency must be from 0 to 100.'),
  ('plussgis', 'invalid_map_service', 'The map service URL is not valid.');

-- Settings (MAXVARS) with their defaults, and the plug-in's app services.
insert into MAXVARS (VARNAME, VARVALUE) values
  ('PLUSSGISENB', '1'), ('PLUSSGISMAX', '500'), ('PLUSSAUTOLOCATE', '0'),
  ('PLUSSSTRADDRDETAIL', 'REQUIRED'), ('PLUSSADDRMASTER', 'MAXIMO');
insert into MAXSERVICE (SERVICENAME, CLASSNAME) values
  ('PLUSSGIS', 'psdi.pluss.app.plussgis.PlusSGISService'),
  ('PLUSSSRVAD', 'psdi.pluss.app.plusssrvad.PlusSServiceAddressService');

-- Service addresses: address records (PLUSSSERVICEADDRESS, app PLUSSSRVAD), the address columns the plug-in adds to
-- assets, locations, work orders and service requests (in one statement per table with the GIS link columns of the GIS
-- section below), the address-system flag of location systems, their field classes, relationships and messages, the
-- app with its list tab and related-records dialog, and the street-address dialog of every app. Attribute ids 2000-2999.
create table PLUSSSERVICEADDRESS (PLUSSSERVICEADDRESSID bigint,
  ADDRESSCODE varchar(12), DESCRIPTION varchar(100), DESCRIPTION_LONGDESCRIPTION varchar(4000), STREETADDRESS varchar(100),
  ADDRESSLINE2 varchar(100), ADDRESSLINE3 varchar(100), CITY varchar(36), REGIONDISTRICT varchar(36), COUNTY varchar(36),
  STATEPROVINCE varchar(36), POSTALCODE varchar(12), COUNTRY varchar(36), GEOCODE varchar(50), TIMEZONE varchar(30),
  LATITUDE decimal(12,8), LONGITUDE decimal(12,8), REFERENCEPOINT varchar(100), DIRECTIONS varchar(100),
  DIRECTIONS_LONGDESCRIPTION varchar(4000), STADDRNUMBER varchar(12), STADDRDIRPRFX varchar(4), STADDRSTREET varchar(50),
  STADDRSTTYPE varchar(12), STADDRDIRSFX varchar(4), STADDRUNITNUM varchar(12),
  SITEID varchar(8), ORGID varchar(8), PLUSSFEATURECLASS varchar(30), PLUSSISGIS smallint default 0);
alter table ASSET add column (
  PLUSSADDRESSCODE varchar(12), PLUSSDESCRIPTION varchar(100), PLUSSDESCRIPTION_LONGDESCRIPTION varchar(4000),
  PLUSSSTREETADDRESS varchar(100), PLUSSADDRESSLINE2 varchar(100), PLUSSADDRESSLINE3 varchar(100), PLUSSCITY varchar(36),
  PLUSSREGIONDISTRICT varchar(36), PLUSSCOUNTY varchar(36), PLUSSSTATEPROVINCE varchar(36), PLUSSPOSTALCODE varchar(12),
  PLUSSCOUNTRY varchar(36), PLUSSGEOCODE varchar(50), PLUSSTIMEZONE varchar(30), PLUSSLATITUDE decimal(12,8),
  PLUSSLONGITUDE decimal(12,8), PLUSSREFERENCEPOINT varchar(100), PLUSSDIRECTIONS varchar(100),
  PLUSSDIRECTIONS_LONGDESCRIPTION varchar(4000), PLUSSSTADDRNUMBER varchar(12), PLUSSSTADDRDIRPRFX varchar(4),
  PLUSSSTADDRSTREET varchar(50), PLUSSSTADDRSTTYPE varchar(12), PLUSSSTADDRDIRSFX varchar(4), PLUSSSTADDRUNITNUM varchar(12),
  PLUSSFEATURECLASS varchar(30), PLUSSISGIS smallint default 0);
alter table LOCATIONS add column (
  PLUSSADDRESSCODE varchar(12), PLUSSDESCRIPTION varchar(100), PLUSSDESCRIPTION_LONGDESCRIPTION varchar(4000),
  PLUSSSTREETADDRESS varchar(100), PLUSSADDRESSLINE2 varchar(100), PLUSSADDRESSLINE3 varchar(100), PLUSSCITY varchar(36),
  PLUSSREGIONDISTRICT varchar(36), PLUSSCOUNTY varchar(36), PLUSSSTATEPROVINCE varchar(36), PLUSSPOSTALCODE varchar(12),
  PLUSSCOUNTRY varchar(36), PLUSSGEOCODE varchar(50), PLUSSTIMEZONE varchar(30), PLUSSLATITUDE decimal(12,8),
  PLUSSLONGITUDE decimal(12,8), PLUSSREFERENCEPOINT varchar(100), PLUSSDIRECTIONS varchar(100),
  PLUSSDIRECTIONS_LONGDESCRIPTION varchar(4000), PLUSSSTADDRNUMBER varchar(12), PLUSSSTADDRDIRPRFX varchar(4),
  PLUSSSTADDRSTREET varchar(50), PLUSSSTADDRSTTYPE varchar(12), PLUSSSTADDRDIRSFX varchar(4), PLUSSSTADDRUNITNUM varchar(12),
  PLUSSFEATURECLASS varchar(30), PLUSSISGIS smallint default 0);
alter table WORKORDER add column (
  PLUSSADDRESSCODE varchar(12), PLUSSDESCRIPTION varchar(100), PLUSSDESCRIPTION_LONGDESCRIPTION varchar(4000),
  PLUSSSTREETADDRESS varchar(100), PLUSSADDRESSLINE2 varchar(100), PLUSSADDRESSLINE3 varchar(100), PLUSSCITY varchar(36),
  PLUSSREGIONDISTRICT varchar(36), PLUSSCOUNTY varchar(36), PLUSSSTATEPROVINCE varchar(36), PLUSSPOSTALCODE varchar(12),
  PLUSSCOUNTRY varchar(36), PLUSSGEOCODE varchar(50), PLUSSTIMEZONE varchar(30), PLUSSLATITUDE decimal(12,8),
  PLUSSLONGITUDE decimal(12,8), PLUSSREFERENCEPOINT varchar(100), PLUSSDIRECTIONS varchar(100),
  PLUSSDIRECTIONS_LONGDESCRIPTION varchar(4000), PLUSSSTADDRNUMBER varchar(12), PLUSSSTADDRDIRPRFX varchar(4),
  PLUSSSTADDRSTREET varchar(50), PLUSSSTADDRSTTYPE varchar(12), PLUSSSTADDRDIRSFX varchar(4), PLUSSSTADDRUNITNUM varchar(12),
  PLUSSFEATURECLASS varchar(30), PLUSSISGIS smallint default 0);
alter table SR add column (
  PLUSSADDRESSCODE varchar(12), PLUSSDESCRIPTION varchar(100), PLUSSDESCRIPTION_LONGDESCRIPTION varchar(4000),
  PLUSSSTREETADDRESS varchar(100), PLUSSADDRESSLINE2 varchar(100), PLUSSADDRESSLINE3 varchar(100), PLUSSCITY varchar(36),
  PLUSSREGIONDISTRICT varchar(36), PLUSSCOUNTY varchar(36), PLUSSSTATEPROVINCE varchar(36), PLUSSPOSTALCODE varchar(12),
  PLUSSCOUNTRY varchar(36), PLUSSGEOCODE varchar(50), PLUSSTIMEZONE varchar(30), PLUSSLATITUDE decimal(12,8),
  PLUSSLONGITUDE decimal(12,8), PLUSSREFERENCEPOINT varchar(100), PLUSSDIRECTIONS varchar(100),
  PLUSSDIRECTIONS_LONGDESCRIPTION varchar(4000), PLUSSSTADDRNUMBER varchar(12), PLUSSSTADDRDIRPRFX varchar(4),
  PLUSSSTADDRSTREET varchar(50), PLUSSSTADDRSTTYPE varchar(12), PLUSSSTADDRDIRSFX varchar(4), PLUSSSTADDRUNITNUM varchar(12),
  PLUSSADDRESSSITE varchar(8), PLUSSFEATURECLASS varchar(30), PLUSSISGIS smallint default 0);
alter table LOCSYSTEM add column PLUSSADDRESS smallint default 0;
insert into MAXOBJECT (OBJECTNAME, CLASSNAME, PERSISTENT) values
  ('PLUSSSERVICEADDRESS', 'psdi.pluss.app.plusssrvad.PlusSServiceAddressSet', 1);
insert into MAXAPPS (APP, DESCRIPTION, MAINTBNAME) values ('PLUSSSRVAD', 'Service Addresses', 'PLUSSSERVICEADDRESS');
update MAXOBJECT set CLASSNAME = 'psdi.pluss.app.asset.PlusSAssetSet' where OBJECTNAME = 'ASSET';
update MAXOBJECT set CLASSNAME = 'psdi.pluss.app.location.PlusSLocationSet' where OBJECTNAME = 'LOCATIONS';
update MAXOBJECT set CLASSNAME = 'psdi.pluss.app.workorder.PlusSWOSet' where OBJECTNAME = 'WORKORDER';
update MAXOBJECT set CLASSNAME = 'psdi.pluss.app.ticket.PlusSSRSet' where OBJECTNAME = 'SR';
update MAXATTRIBUTE set CLASSNAME = 'psdi.pluss.app.workorder.PlusSFldWOAssetNum' where OBJECTNAME = 'WORKORDER' and ATTRIBUTENAME = 'ASSETNUM';
update MAXATTRIBUTE set CLASSNAME = 'psdi.pluss.app.workorder.PlusSFldWOLocation' where OBJECTNAME = 'WORKORDER' and ATTRIBUTENAME = 'LOCATION';
update MAXATTRIBUTE set CLASSNAME = 'psdi.pluss.app.ticket.PlusSFldSRAssetNum' where OBJECTNAME = 'SR' and ATTRIBUTENAME = 'ASSETNUM';
update MAXATTRIBUTE set CLASSNAME = 'psdi.pluss.app.ticket.PlusSFldSRLocation' where OBJECTNAME = 'SR' and ATTRIBUTENAME = 'LOCATION';
insert into MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, CLASSNAME, MAXTYPE, REQUIRED, DEFAULTVALUE, MAXATTRIBUTEID) values
  ('PLUSSSERVICEADDRESS', 'ADDRESSCODE', 'psdi.pluss.app.plusssrvad.common.PlusSFldAddressCode', 'UPPER', 1, null, 2000),
  ('PLUSSSERVICEADDRESS', 'STADDRDIRPRFX', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressPrefix', 'UPPER', 0, null, 2001),
  ('PLUSSSERVICEADDRESS', 'STADDRDIRSFX', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressSuffix', 'UPPER', 0, null, 2002),
  ('PLUSSSERVICEADDRESS', 'STADDRUNITNUM', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressUnitNumber', null, 0, null, 2003),
  ('PLUSSSERVICEADDRESS', 'LATITUDE', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressLatitude', null, 0, null, 2004),
  ('PLUSSSERVICEADDRESS', 'LONGITUDE', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressLongitude', null, 0, null, 2005),
  ('PLUSSSERVICEADDRESS', 'STREETADDRESS', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressStreetAddress', null, 0, null, 2006),
  ('PLUSSSERVICEADDRESS', 'PLUSSISGIS', null, 'YORN', 0, '0', 2007),
  ('ASSET', 'PLUSSADDRESSCODE', 'psdi.pluss.app.plusssrvad.common.PlusSFldServiceAddress', 'UPPER', 0, null, 2010),
  ('ASSET', 'PLUSSSTADDRDIRPRFX', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressPrefix', 'UPPER', 0, null, 2011),
  ('ASSET', 'PLUSSSTADDRDIRSFX', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressSuffix', 'UPPER', 0, null, 2012),
  ('ASSET', 'PLUSSSTADDRUNITNUM', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressUnitNumber', null, 0, null, 2013),
  ('ASSET', 'PLUSSLATITUDE', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressLatitude', null, 0, null, 2014),
  ('ASSET', 'PLUSSLONGITUDE', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressLongitude', null, 0, null, 2015),
  ('ASSET', 'PLUSSSTREETADDRESS', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressStreetAddress', null, 0, null, 2016),
  ('LOCATIONS', 'PLUSSADDRESSCODE', 'psdi.pluss.app.plusssrvad.common.PlusSFldServiceAddress', 'UPPER', 0, null, 2020),
  ('LOCATIONS', 'PLUSSSTADDRDIRPRFX', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressPrefix', 'UPPER', 0, null, 2021),
  ('LOCATIONS', 'PLUSSSTADDRDIRSFX', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressSuffix', 'UPPER', 0, null, 2022),
  ('LOCATIONS', 'PLUSSSTADDRUNITNUM', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressUnitNumber', null, 0, null, 2023),
  ('LOCATIONS', 'PLUSSLATITUDE', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressLatitude', null, 0, null, 2024),
  ('LOCATIONS', 'PLUSSLONGITUDE', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressLongitude', null, 0, null, 2025),
  ('LOCATIONS', 'PLUSSSTREETADDRESS', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressStreetAddress', null, 0, null, 2026),
  ('WORKORDER', 'PLUSSADDRESSCODE', 'psdi.pluss.app.plusssrvad.PlusSFldWOAddressCode', 'UPPER', 0, null, 2030),
  ('WORKORDER', 'PLUSSSTADDRDIRPRFX', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressPrefix', 'UPPER', 0, null, 2031),
  ('WORKORDER', 'PLUSSSTADDRDIRSFX', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressSuffix', 'UPPER', 0, null, 2032),
  ('WORKORDER', 'PLUSSSTADDRUNITNUM', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressUnitNumber', null, 0, null, 2033),
  ('WORKORDER', 'PLUSSLATITUDE', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressLatitude', null, 0, null, 2034),
  ('WORKORDER', 'PLUSSLONGITUDE', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressLongitude', null, 0, null, 2035),
  ('WORKORDER', 'PLUSSSTREETADDRESS', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressStreetAddress', null, 0, null, 2036),
  ('SR', 'PLUSSADDRESSCODE', 'psdi.pluss.app.plusssrvad.PlusSFldSRAddressCode', 'UPPER', 0, null, 2040),
  ('SR', 'PLUSSSTADDRDIRPRFX', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressPrefix', 'UPPER', 0, null, 2041),
  ('SR', 'PLUSSSTADDRDIRSFX', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressSuffix', 'UPPER', 0, null, 2042),
  ('SR', 'PLUSSSTADDRUNITNUM', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressUnitNumber', null, 0, null, 2043),
  ('SR', 'PLUSSLATITUDE', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressLatitude', null, 0, null, 2044),
  ('SR', 'PLUSSLONGITUDE', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressLongitude', null, 0, null, 2045),
  ('SR', 'PLUSSSTREETADDRESS', 'psdi.pluss.app.plusssrvad.PlusSFldServiceAddressStreetAddress', null, 0, null, 2046),
  ('LOCSYSTEM', 'PLUSSADDRESS', 'psdi.pluss.app.location.PlusSFldAdressSystem', 'YORN', 0, '0', 2050);
insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values
  ('LOCATIONS', 'PLUSSSERVICEADDRESS', 'LOCATIONS', 'plussaddresscode = :addresscode and siteid = :siteid'),
  ('ASSET', 'PLUSSSERVICEADDRESS', 'ASSET', 'plussaddresscode = :addresscode and siteid = :siteid'),
  ('WORKORDER', 'PLUSSSERVICEADDRESS', 'WORKORDER', 'plussaddresscode = :addresscode and siteid = :siteid'),
  ('SR', 'PLUSSSERVICEADDRESS', 'SR', 'plussaddresscode = :addresscode and coalesce(plussaddresssite, siteid) = :siteid'),
  ('LOCSYSTEMS_FOR_LOCATION', 'LOCATIONS', 'LOCSYSTEM',
   'siteid = :siteid and systemid in (select systemid from lochierarchy where location = :location and siteid = :siteid)'),
  ('LOCHIERARCHY_PARENTS', 'LOCSYSTEM', 'LOCHIERARCHY', 'systemid = :systemid and siteid = :siteid and location in (select parent'
   || ' from lochierarchy where systemid = :systemid and siteid = :siteid and location = :&owner&.location)');
insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) values
  ('plusssrvad', 'cannot_delete_address', 'The service address cannot be deleted: a location, asset, work order or service request uses it.'),
  ('plusssrvad', 'cannot_delete_address_ui', 'Other records use this service address, so it cannot be deleted. Do you want to see them?'),
  ('plusssrvad', 'sr_srvad_from_asset', 'The service request has a service address. Replace it with the service address of the asset?'),
  ('plusssrvad', 'sr_srvad_from_locations', 'The service request has a service address. Replace it with the service address of the location?'),
  ('plusssrvad', 'workorder_srvad_from_asset', 'The work order has a service address. Replace it with the service address of the asset?'),
  ('plusssrvad', 'workorder_srvad_from_locations', 'The work order has a service address. Replace it with the service address of the location?'),
  ('plusssrvad', 'confirm_inherit_from_parent', 'The service address will be replaced by {0}.'),
  ('plusssrvad', 'copy_srvaddress_to_wo', 'Copy the service address of the service request to the new work order?'),
  ('plusssrvad', 'confirm_inherit_from_parent_wo_from_sr', 'Copy the service address of the service request to the selected work orders?'),
  ('plusssrvad', 'no_service_address_parent', 'The parent location {0} has no service address.'),
  ('plussserviceaddress', 'nodatatoinherit', 'There is no service address to inherit.'),
  ('pluss', 'value_outside_range', 'The value must be from {0} to {1}.'),
  ('plusslocation', 'addressisnetwork', 'A network system cannot be the address system.'),
  ('plusslocation', 'cannotremoveaddresssystem', 'The site needs an address system: mark another system as the address system instead.'),
  ('location', 'no_system_as_address', 'No system of this location is the address system.');
insert into APPCONTROL (APP, ID, PARENTID, POSITION, BEANCLASS, MBONAME, RELATIONSHIP, PROPERTIES) values
  ('PLUSSSRVAD', 'PLUSSSRVAD', null, 0, 'psdi.pluss.webclient.beans.plusssrvad.PlusSServiceAddressBean', 'PLUSSSERVICEADDRESS',
   null, 'resultstableid=results_showlist'),
  ('PLUSSSRVAD', 'plusssrvadrelatedrecords', null, 1, null, null, null, 'label=Related Records'),
  ('PLUSSSRVAD', 'plusssrvadrelatedlocations', 'plusssrvadrelatedrecords', 2, null, null, 'LOCATIONS', null),
  ('PLUSSSRVAD', 'plusssrvadrelatedassets', 'plusssrvadrelatedrecords', 3, null, null, 'ASSET', null),
  ('PLUSSSRVAD', 'plusssrvadrelatedworkorders', 'plusssrvadrelatedrecords', 4, null, null, 'WORKORDER', null),
  ('PLUSSSRVAD', 'plusssrvadrelatedsrs', 'plusssrvadrelatedrecords', 5, null, null, 'SR', null),
  ('PLUSSSRVAD', 'results_showlist', 'PLUSSSRVAD', 6, null, null, null, 'label=List'),
  (null, 'plussaddmodifyaddress', null, 10, 'psdi.pluss.common.PlusSAddModifyAddressBean', null, null, 'label=Street Address');

-- GIS administration and linking: the GIS objects registered in GIS Admin (PLUSSFEATUREOBJECT, app PLUSSGISAD), feature
-- classes (PLUSSFEATURECL, PLUSSGISFEATURE) and layers, the link columns of assets, locations, work orders and service
-- requests (added with the address columns above; defined on TICKET too, whose view SR is) with the field class that
-- offers and unlinks features, the map-query columns of QUERY, the PLUSSRELATED* relationships that give a record's
-- related records, and messages. Attribute ids 1000-1999.
create table PLUSSFEATUREOBJECT (PLUSSFEATUREOBJECTID bigint, OBJECTNAME varchar(30), DESCRIPTION varchar(100));
create table PLUSSFEATURECL (PLUSSFEATURECLID bigint, PLUSSFEATURECLASS varchar(30), TABLENAME varchar(30),
  DESCRIPTION varchar(100));
create table PLUSSGISFEATURE (PLUSSGISFEATUREID bigint, PLUSSFEATURECLASS varchar(30), TABLENAME varchar(30),
  DESCRIPTION varchar(100));
create table PLUSSLAYERS (PLUSSLAYERSID bigint, FEATURECLASS varchar(30), MAPDOCUMENT varchar(254), LAYERNAME varchar(254));
alter table QUERY add column (PLUSSLAYERID integer default -1, PLUSSSERVOBJ varchar(254), PLUSSMAPNAME varchar(30));
insert into MAXOBJECT (OBJECTNAME, CLASSNAME, PERSISTENT) values
  ('PLUSSFEATUREOBJECT', 'psdi.pluss.app.plussgis.PlusSFeatureObjectSet', 1),
  ('PLUSSFEATURECL', 'psdi.pluss.app.plussgis.PlusSFeatureClassSet', 1),
  ('PLUSSGISFEATURE', 'psdi.pluss.app.plussgis.PlusSGISFeatureSet', 1),
  ('PLUSSLAYERS', 'psdi.pluss.app.plussgis.PlusSLayersSet', 1);
insert into MAXAPPS (APP, DESCRIPTION, MAINTBNAME) values ('PLUSSGISAD', 'GIS Administration', 'PLUSSFEATUREOBJECT');
update MAXOBJECT set CLASSNAME = 'psdi.pluss.app.signature.PlusSQuerySet' where OBJECTNAME = 'QUERY';
insert into MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, CLASSNAME, MAXTYPE, REQUIRED, DEFAULTVALUE, MAXATTRIBUTEID) values
  ('PLUSSFEATUREOBJECT', 'OBJECTNAME', 'psdi.pluss.app.plussgis.PlusSFldObjectName', 'UPPER', 1, null, 1000),
  ('PLUSSFEATURECL', 'PLUSSFEATURECLASS', 'psdi.pluss.app.plussgis.PlusSFldFeatureClass', 'UPPER', 1, null, 1010),
  ('PLUSSFEATURECL', 'TABLENAME', 'psdi.pluss.app.plussgis.PlusSFldTableName', 'UPPER', 1, null, 1011),
  ('PLUSSGISFEATURE', 'PLUSSFEATURECLASS', null, 'UPPER', 1, null, 1012),
  ('PLUSSGISFEATURE', 'TABLENAME', null, 'UPPER', 1, null, 1013),
  ('ASSET', 'PLUSSFEATURECLASS', 'psdi.pluss.app.plussgis.PlusSFldCommonFeatureClass', 'UPPER', 0, null, 1020),
  ('ASSET', 'PLUSSISGIS', null, 'YORN', 0, '0', 1021),
  ('LOCATIONS', 'PLUSSFEATURECLASS', 'psdi.pluss.app.plussgis.PlusSFldCommonFeatureClass', 'UPPER', 0, null, 1022),
  ('LOCATIONS', 'PLUSSISGIS', null, 'YORN', 0, '0', 1023),
  ('WORKORDER', 'PLUSSFEATURECLASS', 'psdi.pluss.app.plussgis.PlusSFldCommonFeatureClass', 'UPPER', 0, null, 1024),
  ('WORKORDER', 'PLUSSISGIS', null, 'YORN', 0, '0', 1025),
  ('SR', 'PLUSSFEATURECLASS', 'psdi.pluss.app.plussgis.PlusSFldCommonFeatureClass', 'UPPER', 0, null, 1026),
  ('SR', 'PLUSSISGIS', null, 'YORN', 0, '0', 1027),
  ('TICKET', 'PLUSSFEATURECLASS', 'psdi.pluss.app.plussgis.PlusSFldCommonFeatureClass', 'UPPER', 0, null, 1031),
  ('TICKET', 'PLUSSISGIS', null, 'YORN', 0, '0', 1032),
  ('PLUSSSERVICEADDRESS', 'PLUSSFEATURECLASS', 'psdi.pluss.app.plussgis.PlusSFldCommonFeatureClass', 'UPPER', 0, null, 1028),
  ('QUERY', 'PLUSSLAYERID', null, 'INTEGER', 0, '-1', 1030);
insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values
  ('PLUSSRELATEDASSET', 'ASSET', 'ASSET', 'parent = :assetnum and siteid = :siteid'),
  ('PLUSSRELATEDLOC', 'ASSET', 'LOCATIONS', 'location = :location and siteid = :siteid'),
  ('PLUSSRELATEDWOS', 'ASSET', 'WORKORDER', 'assetnum = :assetnum and siteid = :siteid'),
  ('PLUSSRELATEDSR', 'ASSET', 'SR', 'assetnum = :assetnum and siteid = :siteid'),
  ('PLUSSRELATEDASSET', 'LOCATIONS', 'ASSET', 'location = :location and siteid = :siteid'),
  ('PLUSSRELATEDWOS', 'LOCATIONS', 'WORKORDER', 'location = :location and siteid = :siteid'),
  ('PLUSSRELATEDSR', 'LOCATIONS', 'SR', 'location = :location and siteid = :siteid'),
  ('PLUSSRELATEDWO', 'WORKORDER', 'WORKORDER', 'wonum = :parent and siteid = :siteid'),
  ('PLUSSRELATEDWOCHILDREN', 'WORKORDER', 'WORKORDER', 'parent = :wonum and siteid = :siteid'),
  ('PLUSSRELATEDASSET', 'WORKORDER', 'ASSET', 'assetnum = :assetnum and siteid = :siteid'),
  ('PLUSSRELATEDLOC', 'WORKORDER', 'LOCATIONS', 'location = :location and siteid = :siteid'),
  ('PLUSSRELATEDSR', 'WORKORDER', 'SR', 'ticketid = :origrecordid and :origrecordclass = ''SR'' and siteid = :siteid'),
  ('PLUSSRELATEDASSET', 'SR', 'ASSET', 'assetnum = :assetnum and siteid = :siteid'),
  ('PLUSSRELATEDLOC', 'SR', 'LOCATIONS', 'location = :location and siteid = :siteid'),
  ('PLUSSRELATEDWO', 'SR', 'WORKORDER', 'origrecordid = :ticketid and origrecordclass = ''SR'' and siteid = :siteid'),
  ('PLUSSRELATEDSR', 'SR', 'SR',
   'ticketid <> :ticketid and siteid = :siteid and (assetnum = :assetnum or location = :location)');
insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) values
  ('plussgisad', 'gisad_sigoption_name', 'Edit GIS object'),
  ('plussgisad', 'pluss_gisad_duplicatefeature', 'This GIS object is already registered.'),
  ('plussgisad', 'changevalues', 'Delete this feature class?'),
  ('plussgisad', 'clickedcancel', 'The delete was cancelled.'),
  ('plussgisad', 'gisad_cannot_delete_object', 'The GIS object {0} cannot be deleted: map {1} has a layer of it.'),
  ('pluss', 'confirm_delete', 'Delete this record?'),
  ('plussgis', 'invalidqueryonsave', 'The query cannot be saved: it is not linked to a layer of a map service.'),
  ('plussgis', 'cantDeleteAssetLinked', 'The asset is linked to a GIS feature and cannot be deleted.'),
  ('plussgis', 'cantDeleteLocationLinked', 'The location is linked to a GIS feature and cannot be deleted.'),
  ('plussgis', 'cantDeleteWorkOrderLinked', 'The work order is linked to a GIS feature and cannot be deleted.'),
  ('plussgis', 'cantDeleteServiceRequestLinked', 'The service request is linked to a GIS feature and cannot be deleted.'),
  ('system', 'pluss_non_numeric_gismax', 'The maximum number of GIS records must be a whole number.'),
  ('system', 'pluss_invalid_gismax', 'The maximum number of GIS records must be from 1 to 5000.');
-- The GIS Admin application with its lookup of GIS objects, and the GIS settings and service address options
-- dialogs of the organizations application (non-persistent objects whose attributes are the MAXVARS of their names).
insert into MAXOBJECT (OBJECTNAME, CLASSNAME, PERSISTENT) values ('PLUSSGISSETTINGS', null, 0), ('PLUSSSRVADOPTIONS', null, 0);
insert into MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, CLASSNAME, MAXTYPE, LENGTH, REQUIRED, DEFAULTVALUE, PERSISTENT, MAXATTRIBUTEID) values
  ('PLUSSGISSETTINGS', 'PLUSSGISENB', null, 'YORN', 1, 0, null, 0, 1040),
  ('PLUSSGISSETTINGS', 'PLUSSGISMAX', 'psdi.pluss.app.system.virtual.PlusSFldGISMax', 'INTEGER', 12, 0, null, 0, 1041),
  ('PLUSSGISSETTINGS', 'PLUSSAUTOLOCATE', null, 'YORN', 1, 0, null, 0, 1042),
  ('PLUSSSRVADOPTIONS', 'PLUSSADDRMASTER', 'psdi.pluss.app.system.virtual.PlusSFldAddressMaster', 'UPPER', 20, 0, null, 0, 1043),
  ('PLUSSSRVADOPTIONS', 'PLUSSSTRADDRDETAIL', null, 'UPPER', 20, 0, null, 0, 1044);
insert into APPCONTROL (APP, ID, PARENTID, POSITION, BEANCLASS, MBONAME, RELATIONSHIP, PROPERTIES) values
  ('PLUSSGISAD', 'PLUSSGISAD', null, 0, 'psdi.pluss.webclient.beans.plussgisad.PlusSFeatureClassAppBean', 'PLUSSFEATUREOBJECT',
   null, null),
  ('PLUSSGISAD', 'plussfeaturelookup', null, 1, 'psdi.pluss.webclient.beans.plussgisad.PlusSFeatureLookupBean', 'MAXOBJECT',
   null, 'label=GIS Objects'),
  ('MULTISITE', 'plussgissettings', null, 1, 'psdi.pluss.webclient.beans.multisite.PlusSGISSettingsBean', 'PLUSSGISSETTINGS',
   null, 'label=GIS Settings'),
  ('MULTISITE', 'plusssrvadoptions', null, 2, 'psdi.pluss.webclient.beans.multisite.PlusSServiceAddressOptionsBean',
   'PLUSSSRVADOPTIONS', null, 'label=Service Address Options');

-- Cron task: the feature-link cron task (PlusSAssetLocFeatureLinkCronTask), its instance, run as MAXADMIN, and the
-- instance's GISOBJECTS parameter (the GIS objects to process, none until an administrator names them).
insert into CRONTASKDEF (CRONTASKNAME, CLASSNAME, DESCRIPTION, CRONTASKDEFID) values ('PlusSCreateFeatureLinkCronTask',
  'psdi.pluss.app.plussgis.PlusSAssetLocFeatureLinkCronTask', 'Create assets and locations from GIS', next value for MAXSEQ);
insert into CRONTASKINSTANCE (CRONTASKNAME, INSTANCENAME, DESCRIPTION, SCHEDULE, ACTIVE, RUNASUSERID, LANGCODE,
  CRONTASKINSTANCEID) values ('PlusSCreateFeatureLinkCronTask', 'PlusSCreateFeatureInstance',
  'Create assets and locations from GIS', '1m,*,*,*,*,*,*,*,*,*', 0, 'MAXADMIN', 'EN', next value for CRONTASKINSTANCESEQ);
insert into CRONTASKPARAM (CRONTASKNAME, INSTANCENAME, PARAMETER, VALUE, CRONTASKPARAMID) values
  ('PlusSCreateFeatureLinkCronTask', 'PlusSCreateFeatureInstance', 'GISOBJECTS', null, next value for CRONTASKPARAMSEQ);
insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) values
  ('plussfeaturecreatecron', 'gisobjects', 'The GIS objects to process, separated by commas.');

-- Saving GIS records' geometry (SDEMboSet and its database helpers): messages.
insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) values
  ('plusssql', 'not_supported_dbms', 'The geometry cannot be saved: this database is not supported for spatial data.'),
  ('plusssql', 'not_supported_geometry', 'The geometry cannot be saved: the table does not store its shapes in a supported spatial type.'),
  ('plusssql', 'versioned_editing_not_supported', 'The geometry cannot be saved: the feature class is versioned.'),
  ('plusssql', 'mbonotfound', 'The table of the GIS object {0} was not found in the database catalog.'),
  ('plusssql', 'featureclass_not_found', 'The feature class of this GIS object is not registered with the spatial database.'),
  ('plusssql', 'tabdep_not_found', 'The federated server lacks a nickname for {0}.'),
  ('plusssql', 'federated_procedure_not_found', 'The federated server lacks a routine for {0}.');

-- Map services: the map manager application (PLUSSMNGR) with its map services table, the services' layers table and
-- the dialog that lists a service's layers to pick (MapServiceLayerDialogBean on the non-persistent PLUSSVIRTUALLAYER,
-- its table control "selectlayers"), and the messages of the map manager's checks and questions. Attribute ids
-- 3000-3999.
insert into MAXOBJECT (OBJECTNAME, CLASSNAME, PERSISTENT) values
  ('PLUSSVIRTUALLAYER', 'psdi.pluss.app.plussmngr.virtual.PlusSVirtualLayerSet', 0);
insert into MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, CLASSNAME, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, MAXATTRIBUTEID) values
  ('PLUSSVIRTUALLAYER', 'LAYERID', null, 'ALN', 20, 0, 0, 3000),
  ('PLUSSVIRTUALLAYER', 'LAYERNAME', null, 'ALN', 254, 0, 0, 3001),
  ('PLUSSVIRTUALLAYER', 'LAYERGROUP', null, 'ALN', 254, 0, 0, 3002);
insert into MAXAPPS (APP, DESCRIPTION, MAINTBNAME) values ('PLUSSMNGR', 'Map Manager', 'PLUSSMAPMANAGER');
insert into APPCONTROL (APP, ID, PARENTID, POSITION, BEANCLASS, MBONAME, RELATIONSHIP, PROPERTIES) values
  ('PLUSSMNGR', 'PLUSSMNGR', null, 0, 'psdi.pluss.webclient.beans.plussmngr.PlusSMapManagerBean', 'PLUSSMAPMANAGER', null, null),
  ('PLUSSMNGR', 'mapservices', 'PLUSSMNGR', 1, 'psdi.pluss.webclient.beans.plussmngr.PlusSMapServiceBean', null,
   'PLUSSMAPSERVICE', null),
  ('PLUSSMNGR', 'servicelayers', 'mapservices', 2, 'psdi.pluss.webclient.beans.plussmngr.PlusSMapServiceLayerBean', null,
   'PLUSSMAPSERVICELAYER', null),
  ('PLUSSMNGR', 'selectmaplayers', null, 3, 'psdi.pluss.gis.beans.MapServiceLayerDialogBean', 'PLUSSVIRTUALLAYER', null, null),
  ('PLUSSMNGR', 'selectlayers', 'selectmaplayers', 4, null, null, null, 'label=Select Layers');
insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) values
  ('pluss', 'confirm_delete_child', 'Delete this record and the records under it?'),
  ('plussgis', 'not_mapped_autocreate_fc_workorderid', 'The work order auto-create feature class {0} is no layer of this map.'),
  ('plussgis', 'not_point_autocreate_fc_workorderid', 'The work order auto-create feature class {0} is not a point layer.'),
  ('plussgis', 'not_mapped_autocreate_fc_ticketuid', 'The service request auto-create feature class {0} is no layer of this map.'),
  ('plussgis', 'not_point_autocreate_fc_ticketuid', 'The service request auto-create feature class {0} is not a point layer.');

-- Attach map: the dialog of every app with a map tab that attaches the current map as a PDF or PNG document
-- (AttachMapDocLinkBean on the DOCLINKS of the app's record; the map's image descriptor is the value of the event
-- that opens it), the DOCLINKS relationship of service addresses, and the message of an unexpected failure.
insert into APPCONTROL (APP, ID, PARENTID, POSITION, BEANCLASS, MBONAME, RELATIONSHIP, PROPERTIES) values
  (null, 'plussattachmap', null, 20, 'psdi.pluss.webclient.beans.common.AttachMapDocLinkBean', null, 'DOCLINKS',
   'label=Attach Map');
insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values
  ('DOCLINKS', 'PLUSSSERVICEADDRESS', 'DOCLINKS', 'ownertable = ''PLUSSSERVICEADDRESS'' and ownerid = :plussserviceaddressid');
insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) values
  ('plussgis', 'unknown_error', 'An unexpected error occurred.');

-- Map tabs: the map tab of the asset, location, work order, service request and service address applications (a GISMap
-- control with the app's GIS data bean in gismode maptab and the GISMap component; its list of records is the app's list
-- tab table results_showlist, which the app names as its resultstableid), the go-to-map dialogs that pick assets or
-- locations on a map for a lookup or filter field (PlusSGoToMapDialogBean: first the table of the records, then a map
-- in gismode lookup) with the buttons that open them beside the work order's asset and location fields, its list's
-- asset filter and the asset move dialog's filter, the map tab's options PLUSSLINKTOOL and PLUSSEDIT granted to
-- MAXADMIN, the relationships from work orders and service requests to their service address that autolocate follows,
-- and the map tab's messages.
insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values
  ('PLUSSSERVICEADDRESS', 'WORKORDER', 'PLUSSSERVICEADDRESS', 'addresscode = :plussaddresscode and siteid = :siteid'),
  ('PLUSSSERVICEADDRESS', 'SR', 'PLUSSSERVICEADDRESS',
   'addresscode = :plussaddresscode and siteid = coalesce(:plussaddresssite, :siteid)');
insert into APPCONTROL (APP, ID, PARENTID, POSITION, CONTROLCLASS, BEANCLASS, MBONAME, RELATIONSHIP, PROPERTIES) values
  ('ASSET', 'plussmap', 'ASSET', 2, 'psdi.webclient.controls.gis.GISMap',
   'psdi.pluss.webclient.beans.asset.PlusSAssetGisDataBean', null, null, 'gismode=maptab;resultdatasrc=results_showlist'),
  ('ASSET', 'plussmap_map', 'plussmap', 3, 'psdi.webclient.components.gis.GISMap', null, null, null, null),
  ('LOCATION', 'plussmap', 'LOCATION', 2, 'psdi.webclient.controls.gis.GISMap',
   'psdi.pluss.webclient.beans.location.PlusSLocationsGisDataBean', null, null, 'gismode=maptab;resultdatasrc=results_showlist'),
  ('LOCATION', 'plussmap_map', 'plussmap', 3, 'psdi.webclient.components.gis.GISMap', null, null, null, null),
  ('WOTRACK', 'plussmap', 'WOTRACK', 2, 'psdi.webclient.controls.gis.GISMap',
   'psdi.pluss.webclient.beans.workorder.PlusSWOGisDataBean', null, null, 'gismode=maptab;resultdatasrc=results_showlist'),
  ('WOTRACK', 'plussmap_map', 'plussmap', 3, 'psdi.webclient.components.gis.GISMap', null, null, null, null),
  ('SR', 'plussmap', 'SR', 2, 'psdi.webclient.controls.gis.GISMap',
   'psdi.pluss.webclient.beans.servicerequest.PlusSSRGisDataBean', null, null, 'gismode=maptab;resultdatasrc=results_showlist'),
  ('SR', 'plussmap_map', 'plussmap', 3, 'psdi.webclient.components.gis.GISMap', null, null, null, null),
  ('PLUSSSRVAD', 'plussmap', 'PLUSSSRVAD', 7, 'psdi.webclient.controls.gis.GISMap',
   'psdi.pluss.webclient.beans.plusssrvad.PlusSSrvAddrGisDataBean', null, null, 'gismode=maptab;resultdatasrc=results_showlist'),
  ('PLUSSSRVAD', 'plussmap_map', 'plussmap', 8, 'psdi.webclient.components.gis.GISMap', null, null, null, null),
  (null, 'plussgotomapasset', null, 30, null, 'psdi.pluss.webclient.system.beans.PlusSGoToMapDialogBean', 'ASSET', null,
   'label=Select Assets on the Map'),
  (null, 'plussgotomapasset_list', 'plussgotomapasset', 31, null, null, null, null, 'label=Assets'),
  (null, 'plussgotomapasset_map', 'plussgotomapasset', 32, 'psdi.webclient.controls.gis.GISMap',
   'psdi.pluss.webclient.beans.common.GISDataBean', null, null, 'gismode=lookup'),
  (null, 'plussgotomaplocation', null, 33, null, 'psdi.pluss.webclient.system.beans.PlusSGoToMapDialogBean', 'LOCATIONS',
   null, 'label=Select Locations on the Map'),
  (null, 'plussgotomaplocation_list', 'plussgotomaplocation', 34, null, null, null, null, 'label=Locations'),
  (null, 'plussgotomaplocation_map', 'plussgotomaplocation', 35, 'psdi.webclient.controls.gis.GISMap',
   'psdi.pluss.webclient.beans.common.GISDataBean', null, null, 'gismode=lookup'),
  ('WOTRACK', 'plussgotomap_asset', 'wo_assetnum', 36, 'psdi.webclient.system.controller.ComponentInstance', null, null, null,
   'linkedcomponent=wo_assetnum;mxevent=plussgotomapasset'),
  ('WOTRACK', 'plussgotomap_location', 'wo_location', 37, 'psdi.webclient.system.controller.ComponentInstance', null, null,
   null, 'linkedcomponent=wo_location;mxevent=plussgotomaplocation'),
  ('WOTRACK', 'plussgotomap_assetfilter', 'wo_assetfilter', 38, 'psdi.webclient.system.controller.ComponentInstance', null,
   null, null, 'linkedcomponent=wo_assetfilter;mxevent=plussgotomapasset'),
  ('ASSET', 'plussgotomap_movefilter', 'moveassets_filter', 39, 'psdi.webclient.system.controller.ComponentInstance', null,
   null, null, 'linkedcomponent=moveassets_filter;mxevent=plussgotomapasset');
insert into SIGOPTION (APP, OPTIONNAME, DESCRIPTION, SIGOPTIONID) values
  ('ASSET', 'PLUSSLINKTOOL', 'Link records to map features', next value for MAXSEQ),
  ('ASSET', 'PLUSSEDIT', 'Edit map features', next value for MAXSEQ),
  ('LOCATION', 'PLUSSLINKTOOL', 'Link records to map features', next value for MAXSEQ),
  ('LOCATION', 'PLUSSEDIT', 'Edit map features', next value for MAXSEQ),
  ('WOTRACK', 'PLUSSLINKTOOL', 'Link records to map features', next value for MAXSEQ),
  ('WOTRACK', 'PLUSSEDIT', 'Edit map features', next value for MAXSEQ),
  ('SR', 'PLUSSLINKTOOL', 'Link records to map features', next value for MAXSEQ),
  ('SR', 'PLUSSEDIT', 'Edit map features', next value for MAXSEQ),
  ('PLUSSSRVAD', 'PLUSSLINKTOOL', 'Link records to map features', next value for MAXSEQ),
  ('PLUSSSRVAD', 'PLUSSEDIT', 'Edit map features', next value for MAXSEQ);
insert into APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME, APPLICATIONAUTHID)
  select 'MAXADMIN', APP, OPTIONNAME, next value for MAXSEQ from SIGOPTION where OPTIONNAME in ('PLUSSLINKTOOL', 'PLUSSEDIT');
insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) values
  ('plussmap', 'related_to_feature', 'Records related to {0}'),
  ('pluss', 'no_map', 'No active map is defined for your insert site.'),
  ('plussmap', 'identify_no_mapservice', 'The map cannot be shown: the map services could not be read.'),
  ('plussgis', 'plussgisenabled', 'GIS is turned off. Turn it on in the GIS settings of the organizations application.'),
  ('plussgis', 'unknown_attr_in_spatial_relationship', 'A field of the map feature is not mapped by the relationship to the GIS object {0}.'),
  ('plussgis', 'already_linked', 'The {0} record {1} is already linked to a map feature.'),
  ('plussgis', 'no_linkable_entity_found', 'No map feature with object id {1} can be linked to the {0} record.'),
  ('plussgis', 'failed_to_delink', 'The map feature could not be unlinked.'),
  ('plussgis', 'link_removed', 'The map feature was unlinked from the {0} record {1}.'),
  ('plussgis', 'exceedplusgismax', 'The list holds {0} records, more than the {1} the map can show.'),
  ('plussgis', 'no_autolocate_curr_workorderid', 'The work order cannot be located: neither its asset, its location nor its service address is linked to a map feature.'),
  ('plussgis', 'no_autolocate_curr_ticketuid', 'The service request cannot be located: neither its asset, its location nor its service address is linked to a map feature.'),
  ('plussgis', 'err_autolocating_curr_workorderid', 'The work order could not be located: {0}'),
  ('plussgis', 'err_autolocating_curr_ticketuid', 'The service request could not be located: {0}'),
  ('plussgis', 'no_autolocate_feature_workorderid', 'Some work orders of the list cannot be located on the map.'),
  ('plussgis', 'no_autolocate_feature_ticketuid', 'Some service requests of the list cannot be located on the map.'),
  ('plussgis', 'err_autolocating_workorderid', 'The work orders of the list could not all be located on the map.'),
  ('plussgis', 'err_autolocating_ticketuid', 'The service requests of the list could not all be located on the map.'),
  ('plussmap', 'no_results_found', 'No records were found.'),
  ('plussmap', 'no_results_to_merge_found', 'No records were found to add to the list.'),
  ('plussgis', 'spatial_object_without_main_attr', 'The relationship to the GIS object {0} does not map the main attribute of its record.'),
  ('plussmap', 'linker_tool_noLinkableFeaturesFound', 'The records picked on the map cannot be returned to this field.');

-- Creation from the map: the feature class field of the asset, location, work order and service request applications
-- with its go-to-map button, and the go-to-map dialog it opens on the record's own object (PlusSGoToMapDialogBean with a
-- map in which a feature is drawn or picked); the auto-create dialog of the work order and service request
-- applications (PlusSConfirmAutoCreateDialogBean and its text control PLUSSACREA_1_text); the dialogs of the
-- asset and location menu options PLUSSPSS1 to PLUSSPSS4 that create work orders or a service request from the selected
-- records, each with the OK that fires the creating method of PlusSConfirmSelectionDialogBean; and the
-- messages of these dialogs. Attribute ids 8000-8999 (none used yet).
insert into APPCONTROL (APP, ID, PARENTID, POSITION, CONTROLCLASS, BEANCLASS, MBONAME, RELATIONSHIP, PROPERTIES) values
  ('ASSET', 'plussfc_field', 'ASSET', 40, null, null, null, null, 'dataattribute=PLUSSFEATURECLASS'),
  ('ASSET', 'plussfc_gotomap', 'plussfc_field', 41, 'psdi.webclient.system.controller.ComponentInstance', null, null, null,
   'linkedcomponent=plussfc_field;mxevent=plussgotomapasset'),
  ('LOCATION', 'plussfc_field', 'LOCATION', 40, null, null, null, null, 'dataattribute=PLUSSFEATURECLASS'),
  ('LOCATION', 'plussfc_gotomap', 'plussfc_field', 41, 'psdi.webclient.system.controller.ComponentInstance', null, null, null,
   'linkedcomponent=plussfc_field;mxevent=plussgotomaplocation'),
  ('WOTRACK', 'plussfc_field', 'WOTRACK', 40, null, null, null, null, 'dataattribute=PLUSSFEATURECLASS'),
  ('WOTRACK', 'plussfc_gotomap', 'plussfc_field', 41, 'psdi.webclient.system.controller.ComponentInstance', null, null, null,
   'linkedcomponent=plussfc_field;mxevent=plussgotomapwo'),
  ('WOTRACK', 'plussgotomapwo', null, 42, null, 'psdi.pluss.webclient.system.beans.PlusSGoToMapDialogBean', 'WORKORDER', null,
   'label=Select on the Map'),
  ('WOTRACK', 'plussgotomapwo_map', 'plussgotomapwo', 43, 'psdi.webclient.controls.gis.GISMap',
   'psdi.pluss.webclient.beans.common.GISDataBean', null, null, 'gismode=lookup'),
  ('SR', 'plussfc_field', 'SR', 40, null, null, null, null, 'dataattribute=PLUSSFEATURECLASS'),
  ('SR', 'plussfc_gotomap', 'plussfc_field', 41, 'psdi.webclient.system.controller.ComponentInstance', null, null, null,
   'linkedcomponent=plussfc_field;mxevent=plussgotomapsr'),
  ('SR', 'plussgotomapsr', null, 42, null, 'psdi.pluss.webclient.system.beans.PlusSGoToMapDialogBean', 'SR', null,
   'label=Select on the Map'),
  ('SR', 'plussgotomapsr_map', 'plussgotomapsr', 43, 'psdi.webclient.controls.gis.GISMap',
   'psdi.pluss.webclient.beans.common.GISDataBean', null, null, 'gismode=lookup'),
  ('WOTRACK', 'plussacrea', null, 50, null, 'psdi.pluss.webclient.beans.workorder.PlusSConfirmAutoCreateDialogBean', null, null,
   'label=Create Map Features'),
  ('WOTRACK', 'PLUSSACREA_1_text', 'plussacrea', 51, null, null, null, null, 'label=Create a map feature for the work order?'),
  ('SR', 'plussacrea', null, 50, null, 'psdi.pluss.webclient.beans.workorder.PlusSConfirmAutoCreateDialogBean', null, null,
   'label=Create Map Features'),
  ('SR', 'PLUSSACREA_1_text', 'plussacrea', 51, null, null, null, null, 'label=Create a map feature for the service request?'),
  ('ASSET', 'plusspss1', null, 60, null, 'psdi.pluss.webclient.beans.plusspss.PlusSConfirmSelectionDialogBean', null, null,
   'label=Create a Work Order for Each Asset'),
  ('ASSET', 'plusspss2', null, 61, null, 'psdi.pluss.webclient.beans.plusspss.PlusSConfirmSelectionDialogBean', null, null,
   'label=Create One Work Order for the Assets'),
  ('ASSET', 'plusspss3', null, 62, null, 'psdi.pluss.webclient.beans.plusspss.PlusSConfirmSelectionDialogBean', null, null,
   'label=Create a Master Work Order for the Assets'),
  ('ASSET', 'plusspss4', null, 63, null, 'psdi.pluss.webclient.beans.plusspss.PlusSConfirmSelectionDialogBean', null, null,
   'label=Create a Service Request for the Assets'),
  ('LOCATION', 'plusspss1', null, 60, null, 'psdi.pluss.webclient.beans.plusspss.PlusSConfirmSelectionDialogBean', null, null,
   'label=Create a Work Order for Each Location'),
  ('LOCATION', 'plusspss2', null, 61, null, 'psdi.pluss.webclient.beans.plusspss.PlusSConfirmSelectionDialogBean', null, null,
   'label=Create One Work Order for the Locations'),
  ('LOCATION', 'plusspss3', null, 62, null, 'psdi.pluss.webclient.beans.plusspss.PlusSConfirmSelectionDialogBean', null, null,
   'label=Create a Master Work Order for the Locations'),
  ('LOCATION', 'plusspss4', null, 63, null, 'psdi.pluss.webclient.beans.plusspss.PlusSConfirmSelectionDialogBean', null, null,
   'label=Create a Service Request for the Locations'),
  ('ASSET', 'plusspss1_ok', 'plusspss1', 64, null, null, null, null, 'label=OK;mxevent=createWoForEachFeature'),
  ('ASSET', 'plusspss2_ok', 'plusspss2', 65, null, null, null, null, 'label=OK;mxevent=createWoWithAllFeatures'),
  ('ASSET', 'plusspss3_ok', 'plusspss3', 66, null, null, null, null, 'label=OK;mxevent=createMasterWo'),
  ('ASSET', 'plusspss4_ok', 'plusspss4', 67, null, null, null, null, 'label=OK;mxevent=createSR'),
  ('LOCATION', 'plusspss1_ok', 'plusspss1', 64, null, null, null, null, 'label=OK;mxevent=createWoForEachFeature'),
  ('LOCATION', 'plusspss2_ok', 'plusspss2', 65, null, null, null, null, 'label=OK;mxevent=createWoWithAllFeatures'),
  ('LOCATION', 'plusspss3_ok', 'plusspss3', 66, null, null, null, null, 'label=OK;mxevent=createMasterWo'),
  ('LOCATION', 'plusspss4_ok', 'plusspss4', 67, null, null, null, null, 'label=OK;mxevent=createSR');
insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) values
  ('plussmap', 'replace_entity_link_confirm', 'The record is linked to a map feature already. Link it to the new one instead?'),
  ('plussmap', 'confirm_previous_linked_deletion', 'Delete the map feature it was linked to? No only unlinks it.'),
  ('plussgis', 'no_records_selected', 'There are no records to process.'),
  ('plussgis', 'autocreate_no_config_fclass_workorderid', 'The map names no feature class for the map features of work orders.'),
  ('plussgis', 'autocreate_no_config_fclass_ticketuid', 'The map names no feature class for the map features of service requests.'),
  ('plussgis', 'autocreate_nofeature_found_workorderid', 'No map feature was placed for work order {0}: it is linked already, or neither it nor its children are located.'),
  ('plussgis', 'autocreate_nofeature_found_ticketuid', 'No map feature was placed for service request {0}: it is linked already, or it is not located.'),
  ('plussgis', 'autocreate_nofeats_placed_workorderid', 'No map feature was placed for the work orders {0}: they are linked already, or neither they nor their children are located.'),
  ('plussgis', 'autocreate_nofeats_placed_ticketuid', 'No map feature was placed for the service requests {0}: they are linked already, or not located.'),
  ('plussgis', 'autocreate_failed_for_items_workorderid', 'The map features of the work orders {0} could not be created.'),
  ('plussgis', 'autocreate_failed_for_items_ticketuid', 'The map features of the service requests {0} could not be created.'),
  ('plussgis', 'pss_confirm_creation', 'The {0} were created. Go to the {1} application to see them?'),
  ('plusspss', 'pss_wo_record', 'work orders'),
  ('plusspss', 'pss_wo_app', 'Work Order Tracking'),
  ('plusspss', 'pss_sr_record', 'service request'),
  ('plusspss', 'pss_sr_app', 'Service Requests');
