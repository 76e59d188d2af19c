-- The plug-in's registration with the server: its tables, the columns it adds to host objects, its
-- objects, attributes with their field classes, relationships, variables, services and messages.
-- Loaded by the server when its database is new; statements end with ';' at a line's end.

-- Map manager: a map, its sites, map services with their layers, geocode and geometry services.
create table PLUSSMAPMANAGER (PLUSSMAPMANAGERID bigint, MAPNAME varchar(30), DESCRIPTION varchar(100), ACTIVE smallint default 0,
  AUTOCREATEWOFC varchar(30), AUTOCREATEWOLABEL varchar(50), AUTOCREATESRFC varchar(30), AUTOCREATESRLABEL varchar(50));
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
  ('plussgis', 'invalid_map_service', 'The map service URL {0} is not valid.');

-- Settings (MAXVARS) with their defaults, and the plug-in's app services.
insert into MAXVARS (VARNAME, VARVALUE) values
  ('PLUSSGISENB', '1'), ('PLUSSGISMAX', '500'), ('PLUSSAUTOLOCATE', '0'),
  ('PLUSSSTRADDRDETAIL', 'REQUIRED'), ('PLUSSADDRMASTER', 'MAXIMO');
insert into MAXSERVICE (SERVICENAME, CLASSNAME) values
  ('PLUSSGIS', 'psdi.pluss.app.plussgis.PlusSGISService'),
  ('PLUSSSRVAD', 'psdi.pluss.app.plusssrvad.PlusSServiceAddressService');
