-- Part of the stand-in host: the host's own tables and metadata, only the columns that callers touch.
-- Run once by MXServer when the database is new; statements end with ';' at a line's end.
create sequence MAXSEQ start with 1000;

-- Metadata: object -> set class, table and unique-id column.
create table MAXOBJECT (OBJECTNAME varchar(30) primary key, CLASSNAME varchar(256), ENTITYNAME varchar(30),
  UNIQUECOLUMNNAME varchar(30), USERDEFINED smallint default 0, PERSISTENT smallint default 1,
  DESCRIPTION varchar(100), SERVICENAME varchar(30), MAINOBJECT smallint default 0, MAXOBJECTID bigint);
-- Attribute -> field class, type, length, required, default.
create table MAXATTRIBUTE (OBJECTNAME varchar(30), ATTRIBUTENAME varchar(50), CLASSNAME varchar(256),
  MAXTYPE varchar(8), LENGTH integer, REQUIRED smallint default 0, DEFAULTVALUE varchar(256),
  PERSISTENT smallint default 1, DOMAINID varchar(18), MAXATTRIBUTEID bigint);
create table MAXRELATIONSHIP (NAME varchar(30), PARENT varchar(30), CHILD varchar(30), WHERECLAUSE varchar(4000),
  REMARKS varchar(512), MAXRELATIONSHIPID bigint);
create table MAXVARS (VARNAME varchar(18), VARVALUE varchar(512), ORGID varchar(8), SITEID varchar(8), MAXVARSID bigint);
create table MAXSERVICE (SERVICENAME varchar(30) primary key, CLASSNAME varchar(256));
create table MAXMESSAGES (MSGGROUP varchar(30), MSGKEY varchar(60), VALUE varchar(1000), MAXMESSAGESID bigint);
create table MAXPROPVALUE (PROPNAME varchar(100) primary key, PROPVALUE varchar(512));
create table SYNONYMDOMAIN (DOMAINID varchar(18), MAXVALUE varchar(50), VALUE varchar(50), DEFAULTS smallint default 0,
  ORGID varchar(8), SITEID varchar(8), SYNONYMDOMAINID bigint);
create table AUTOKEY (AUTOKEYNAME varchar(50), PREFIX varchar(20), SEED integer, ORGID varchar(8), SITEID varchar(8),
  LANGCODE varchar(4), SETID varchar(8), AUTOKEYID bigint);
create table MAXSEQUENCE (TBNAME varchar(30), NAME varchar(30), MAXRESERVED bigint, MAXVALUE bigint, RANGE integer,
  SEQUENCENAME varchar(30), MAXSEQUENCEID bigint);

-- Security: options of an application, the groups granted them, the users of each group.
create table SIGOPTION (APP varchar(10), OPTIONNAME varchar(100), DESCRIPTION varchar(100), ESIGENABLED smallint default 0,
  VISIBLE smallint default 1, ALSOGRANTS varchar(254), ALSOREVOKES varchar(254), PREREQUISITE varchar(254),
  LANGCODE varchar(4), SIGOPTIONID bigint);
create table APPLICATIONAUTH (GROUPNAME varchar(30), APP varchar(10), OPTIONNAME varchar(100), CONDITIONNUM varchar(25),
  APPLICATIONAUTHID bigint);
create table GROUPUSER (USERID varchar(30), GROUPNAME varchar(30), GROUPUSERID bigint);
create table MAXAPPS (APP varchar(10) primary key, DESCRIPTION varchar(100), MAINTBNAME varchar(30), APPTYPE varchar(10),
  RESTRICTIONS varchar(4000), ORDERBY varchar(254), ORIGINALAPP varchar(10), MAXAPPSID bigint);
create table MAXMENU (MENUTYPE varchar(10), MODULEAPP varchar(10), POSITION integer, SUBPOSITION integer,
  ELEMENTTYPE varchar(10), KEYVALUE varchar(25), HEADERDESCRIPTION varchar(100), URL varchar(256), VISIBLE smallint default 1,
  IMAGE varchar(100), ACCESSKEY varchar(1), TABDISPLAY varchar(10), MAXMENUID bigint);

-- Organisations and sites.
create table SITE (SITEID varchar(8), ORGID varchar(8), DESCRIPTION varchar(100), ACTIVE smallint default 1, SITEUID bigint);

-- Products installed on top of the server, with the applications they clone.
create table PRODUCTUPDATE (SOURCEPRODUCT varchar(30), BASEATTR varchar(30), EXTENDATTR varchar(30), PRODUCTUPDATEID bigint);

-- The host's own objects that the plug-in reads and writes through sets.
insert into MAXOBJECT (OBJECTNAME, CLASSNAME, PERSISTENT) values
  ('MAXOBJECT', null, 1), ('MAXATTRIBUTE', null, 1), ('MAXRELATIONSHIP', 'psdi.app.configure.MaxRelationshipSet', 1),
  ('MAXVARS', null, 1), ('SIGOPTION', null, 1), ('APPLICATIONAUTH', null, 1), ('GROUPUSER', null, 1), ('MAXAPPS', null, 1),
  ('MAXMENU', null, 1), ('AUTOKEY', null, 1), ('SITE', null, 1), ('PRODUCTUPDATE', null, 1), ('SYNONYMDOMAIN', null, 1);
update MAXOBJECT set UNIQUECOLUMNNAME = 'SITEUID' where OBJECTNAME = 'SITE';
insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values
  ('APPLICATIONAUTH', 'SIGOPTION', 'APPLICATIONAUTH', 'app = :app and optionname = :optionname');

-- Cron tasks: definition (its class), instances (run-as user), and the instances' parameter values.
create table CRONTASKDEF (CRONTASKNAME varchar(30), CLASSNAME varchar(256), DESCRIPTION varchar(100), CRONTASKDEFID bigint);
create table CRONTASKINSTANCE (CRONTASKNAME varchar(30), INSTANCENAME varchar(50), DESCRIPTION varchar(100),
  SCHEDULE varchar(256), ACTIVE smallint default 0, RUNASUSERID varchar(30), AUTOREMOVAL smallint default 0,
  KEEPHISTORY smallint default 0, MAXHISTORY integer default 0, RELOADREQTIME timestamp, LANGCODE varchar(4),
  HASLD smallint default 0, CRONTASKINSTANCEID bigint);
create table CRONTASKPARAM (CRONTASKNAME varchar(30), INSTANCENAME varchar(50), PARAMETER varchar(50), VALUE varchar(512),
  CRONTASKPARAMID bigint);
create sequence CRONTASKINSTANCESEQ start with 1;
create sequence CRONTASKPARAMSEQ start with 1;
insert into MAXSEQUENCE (TBNAME, NAME, MAXRESERVED, MAXVALUE, RANGE, SEQUENCENAME, MAXSEQUENCEID) values
  ('CRONTASKDEF', 'CRONTASKDEFID', 0, 0, 1, 'CRONTASKDEFSEQ', next value for MAXSEQ),
  ('CRONTASKINSTANCE', 'CRONTASKINSTANCEID', 0, 0, 1, 'CRONTASKINSTANCESEQ', next value for MAXSEQ),
  ('CRONTASKPARAM', 'CRONTASKPARAMID', 0, 0, 1, 'CRONTASKPARAMSEQ', next value for MAXSEQ);

-- Upgrade metadata: configured tables, the columns of views, an attribute's column number and the
-- attribute it is the same as.
create table MAXTABLECFG (TABLENAME varchar(30));
create table MAXVIEWCOLUMN (VIEWNAME varchar(30), VIEWCOLUMNNAME varchar(50), TABLENAME varchar(30),
  TABLECOLUMNNAME varchar(50), MAXVIEWCOLUMNID bigint);
alter table MAXATTRIBUTE add column if not exists ATTRIBUTENO integer;
alter table MAXATTRIBUTE add column if not exists SAMEASOBJECT varchar(30);
alter table MAXATTRIBUTE add column if not exists SAMEASATTRIBUTE varchar(50);
insert into MAXSERVICE (SERVICENAME, CLASSNAME) values ('MAXVARS', 'psdi.server.MaxVarService');

-- The host's records that the plug-in extends: assets, locations, work orders, service requests.
create table ASSET (ASSETUID bigint, ASSETNUM varchar(12), DESCRIPTION varchar(100), LOCATION varchar(12), PARENT varchar(12),
  SITEID varchar(8), ORGID varchar(8), STATUS varchar(20));
create table LOCATIONS (LOCATIONSID bigint, LOCATION varchar(12), DESCRIPTION varchar(100), TYPE varchar(16), SITEID varchar(8),
  ORGID varchar(8), STATUS varchar(20));
create table LOCSYSTEM (LOCSYSTEMID bigint, SYSTEMID varchar(8), DESCRIPTION varchar(100), NETWORK smallint default 0,
  PRIMARYSYSTEM smallint default 0, SITEID varchar(8), ORGID varchar(8));
create table LOCHIERARCHY (LOCHIERARCHYID bigint, LOCATION varchar(12), PARENT varchar(12), SYSTEMID varchar(8), SITEID varchar(8));
create table WORKORDER (WORKORDERID bigint, WONUM varchar(12), DESCRIPTION varchar(100), ASSETNUM varchar(12), LOCATION varchar(12),
  PARENT varchar(12), SITEID varchar(8), ORGID varchar(8), STATUS varchar(20), WOCLASS varchar(16), HASCHILDREN smallint default 0,
  PARENTCHGSSTATUS smallint default 0, ORIGRECORDID varchar(12), ORIGRECORDCLASS varchar(16));
create table SR (TICKETUID bigint, TICKETID varchar(12), CLASS varchar(16), DESCRIPTION varchar(100), ASSETNUM varchar(12),
  LOCATION varchar(12), SITEID varchar(8), ORGID varchar(8), STATUS varchar(20));
create table MULTIASSETLOCCI (MULTIID bigint, RECORDKEY varchar(12), RECORDCLASS varchar(16), ASSETNUM varchar(12),
  LOCATION varchar(12), SITEID varchar(8));
insert into MAXOBJECT (OBJECTNAME, CLASSNAME, UNIQUECOLUMNNAME, PERSISTENT) values
  ('ASSET', 'psdi.app.asset.AssetSet', 'ASSETUID', 1), ('LOCATIONS', 'psdi.app.location.LocationSet', null, 1),
  ('LOCSYSTEM', null, null, 1), ('LOCHIERARCHY', null, null, 1), ('WORKORDER', 'psdi.app.workorder.WOSet', null, 1),
  ('SR', 'psdi.app.ticket.SRSet', 'TICKETUID', 1), ('MULTIASSETLOCCI', null, 'MULTIID', 1);
insert into MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, CLASSNAME, MAXTYPE, REQUIRED, MAXATTRIBUTEID) values
  ('WORKORDER', 'ASSETNUM', 'psdi.app.workorder.FldWOAssetnum', 'UPPER', 0, 100),
  ('WORKORDER', 'LOCATION', 'psdi.app.workorder.FldWOLoc', 'UPPER', 0, 101),
  ('SR', 'ASSETNUM', 'psdi.app.ticket.FldTKAssetnum', 'UPPER', 0, 102),
  ('SR', 'LOCATION', 'psdi.app.ticket.FldTKLoc', 'UPPER', 0, 103);
insert into MAXAPPS (APP, DESCRIPTION, MAINTBNAME) values
  ('ASSET', 'Assets', 'ASSET'), ('LOCATION', 'Locations', 'LOCATIONS'), ('WOTRACK', 'Work Order Tracking', 'WORKORDER'),
  ('SR', 'Service Requests', 'SR');

-- host tables for service addresses: the asset site of a service request, and the relationships between the host's
-- records that the address jobs follow (WOPRIMARYASSET gives the work order itself, whose ASSET and LOCATION follow),
-- and the keys of new work orders, assets and locations.
alter table SR add column ASSETSITEID varchar(8);
insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values
  ('LOCATION', 'ASSET', 'LOCATIONS', 'location = :location and siteid = :siteid'),
  ('PARENT', 'ASSET', 'ASSET', 'assetnum = :parent and siteid = :siteid'),
  ('ASSET', 'ASSET', 'ASSET', 'assetnum = :assetnum and siteid = :siteid'),
  ('ASSET', 'WORKORDER', 'ASSET', 'assetnum = :assetnum and siteid = :siteid'),
  ('LOCATION', 'WORKORDER', 'LOCATIONS', 'location = :location and siteid = :siteid'),
  ('PARENT', 'WORKORDER', 'WORKORDER', 'wonum = :parent and siteid = :siteid'),
  ('WOPRIMARYASSET', 'WORKORDER', 'WORKORDER', 'wonum = :wonum and siteid = :siteid'),
  ('ASSET', 'SR', 'ASSET', 'assetnum = :assetnum and siteid = :siteid'),
  ('LOCATION', 'SR', 'LOCATIONS', 'location = :location and siteid = :siteid'),
  ('LOCATIONS', 'LOCHIERARCHY', 'LOCATIONS', 'location = :location and siteid = :siteid');
insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) values
  ('location', 'no_parent_location', 'The location is in no system.');
insert into AUTOKEY (AUTOKEYNAME, SEED, AUTOKEYID)
  select 'WONUM', 1001, next value for MAXSEQ from dual where not exists (select 1 from AUTOKEY where AUTOKEYNAME = 'WONUM');
insert into AUTOKEY (AUTOKEYNAME, SEED, AUTOKEYID)
  select 'ASSETNUM', 1001, next value for MAXSEQ from dual where not exists (select 1 from AUTOKEY where AUTOKEYNAME = 'ASSETNUM');
insert into AUTOKEY (AUTOKEYNAME, SEED, AUTOKEYID)
  select 'LOCATION', 1001, next value for MAXSEQ from dual where not exists (select 1 from AUTOKEY where AUTOKEYNAME = 'LOCATION');

-- Web client presentation, read by the web client stand-in (AppInstance). Each row is a control of an application:
-- the row whose ID is the application's name describes the application (app bean class, main object, properties);
-- other rows without PARENTID are its dialogs; rows under a PARENTID are the controls and components inside, in
-- POSITION order. CONTROLCLASS is the control's class (ControlInstance when null; a ComponentInstance that is not a
-- control becomes a component of its parent). BEANCLASS, MBONAME (a set of its own) and RELATIONSHIP (a set from the
-- parent bean's current record) give the control a data bean. PROPERTIES: name=value pairs separated by ';'.
-- A row with a null APP belongs to every application.
create table APPCONTROL (APP varchar(10), ID varchar(50), PARENTID varchar(50), POSITION integer default 0,
  CONTROLCLASS varchar(256), BEANCLASS varchar(256), MBONAME varchar(30), RELATIONSHIP varchar(50), PROPERTIES varchar(2000));
-- The key attributes of an object, in key order (DataBean.getKeyAttributes).
alter table MAXATTRIBUTE add column PRIMARYKEYCOLSEQ integer;

-- host tables for GIS administration and linking: organisations (with their application), saved queries, and the
-- host's messages the plug-in's checks raise.
create table ORGANIZATION (ORGANIZATIONID bigint, ORGID varchar(8), DESCRIPTION varchar(100), ACTIVE smallint default 1);
create table QUERY (QUERYID bigint, APP varchar(10), CLAUSENAME varchar(40), OWNER varchar(30), DESCRIPTION varchar(100),
  CLAUSE varchar(4000), ISPUBLIC smallint default 0);
insert into MAXOBJECT (OBJECTNAME, CLASSNAME, PERSISTENT) values
  ('ORGANIZATION', null, 1), ('QUERY', 'psdi.app.signature.QuerySet', 1);
insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) values
  ('site', 'NotValidOrg', 'The organization is not valid or not active.'),
  ('access', 'notauthorized', 'You are not authorized to use option {0}.');
merge into MAXAPPS (APP, DESCRIPTION, MAINTBNAME) key (APP) values ('MULTISITE', 'Organizations', 'ORGANIZATION');

-- Feature-link cron task, asset integration exit, upgrade scripts: the run-as user's default site (MAXUSER.DEFSITE),
-- the asset attributes with their data types (ASSETATTRIBUTE), the location types (synonym domain LOCTYPE) and the
-- reservation row of the AUTOKEY ids (MAXSEQUENCE AUTOKEYSEQ), and the attributes whose new values come from an AUTOKEY
-- (MAXATTRIBUTE.AUTOKEYNAME, read by generateAutoKey).
alter table MAXATTRIBUTE add column if not exists AUTOKEYNAME varchar(40);
insert into MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, AUTOKEYNAME, MAXATTRIBUTEID) values ('ASSET', 'ASSETNUM', 'ASSETNUM', 4000),
  ('LOCATIONS', 'LOCATION', 'LOCATION', 4001), ('WORKORDER', 'WONUM', 'WONUM', 4002), ('SR', 'TICKETID', 'TICKETID', 4003);
create table if not exists MAXUSER (USERID varchar(30), DEFSITE varchar(8), MAXUSERID bigint);
create table ASSETATTRIBUTE (ASSETATTRIBUTEID bigint, ASSETATTRID varchar(20), DESCRIPTION varchar(100), DATATYPE varchar(8),
  ORGID varchar(8));
insert into MAXOBJECT (OBJECTNAME, CLASSNAME, PERSISTENT) values ('ASSETATTRIBUTE', null, 1);
insert into SYNONYMDOMAIN (DOMAINID, MAXVALUE, VALUE, DEFAULTS) values ('LOCTYPE', 'OPERATING', 'OPERATING', 1),
  ('LOCTYPE', 'STOREROOM', 'STOREROOM', 1), ('LOCTYPE', 'COURIER', 'COURIER', 1);
insert into MAXSEQUENCE (TBNAME, NAME, MAXRESERVED, MAXVALUE, RANGE, SEQUENCENAME, MAXSEQUENCEID) values
  ('AUTOKEY', 'AUTOKEYID', 0, 0, 1, 'AUTOKEYSEQ', next value for MAXSEQ);

-- Attached documents: document types with their default folder, and the document service.
create table DOCTYPES (DOCTYPE varchar(16), DESCRIPTION varchar(100), DEFAULTFILEPATH varchar(254), DOCTYPESID bigint);
insert into MAXOBJECT (OBJECTNAME, CLASSNAME, PERSISTENT) values ('DOCTYPES', null, 1);
insert into MAXSERVICE (SERVICENAME, CLASSNAME) values ('DOCLINK', 'psdi.app.doclink.DoclinkService');

-- Attach map: the documents attached to a record (DOCLINKS, the DOCLINKS relationship of the records the map
-- tab shows), the document type field with the list of DOCTYPES, the URL types (synonym domain URLTYPE), the work
-- order's change date, and the messages of the document file checks.
create table DOCLINKS (DOCLINKSID bigint, OWNERTABLE varchar(30), OWNERID bigint, DOCUMENT varchar(100), DOCTYPE varchar(16),
  URLTYPE varchar(20), URLNAME varchar(254), NEWURLNAME varchar(254), ADDINFO smallint default 0, APP varchar(10),
  CHANGEDATE timestamp);
alter table WORKORDER add column CHANGEDATE timestamp;
insert into MAXOBJECT (OBJECTNAME, CLASSNAME, PERSISTENT) values ('DOCLINKS', 'psdi.app.doclink.DoclinksSet', 1);
insert into MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, CLASSNAME, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, MAXATTRIBUTEID) values
  ('DOCLINKS', 'DOCTYPE', 'psdi.app.doclink.FldDocType', 'UPPER', 16, 0, 1, 7000),
  ('DOCLINKS', 'DOCUMENT', null, 'ALN', 100, 1, 1, 7001),
  ('DOCLINKS', 'ADDINFO', null, 'YORN', 1, 0, 1, 7002);
insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values
  ('DOCLINKS', 'WORKORDER', 'DOCLINKS', 'ownertable = ''WORKORDER'' and ownerid = :workorderid'),
  ('DOCLINKS', 'SR', 'DOCLINKS', 'ownertable = ''SR'' and ownerid = :ticketuid'),
  ('DOCLINKS', 'ASSET', 'DOCLINKS', 'ownertable = ''ASSET'' and ownerid = :assetuid'),
  ('DOCLINKS', 'LOCATIONS', 'DOCLINKS', 'ownertable = ''LOCATIONS'' and ownerid = :locationsid');
insert into SYNONYMDOMAIN (DOMAINID, MAXVALUE, VALUE, DEFAULTS) values ('URLTYPE', 'FILE', 'FILE', 1);
insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) values
  ('system', 'doclinkdefpathnull', 'The document type has no default file path.'),
  ('system', 'failtowritefile', 'The file could not be written.');

-- Map tabs: the service request itself (TICKETPRIMARYASSET, as WOPRIMARYASSET gives the work order), and the key
-- attributes of assets and locations (MAXATTRIBUTE.PRIMARYKEYCOLSEQ) that the region query of the go-to-map dialog reads.
insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values
  ('TICKETPRIMARYASSET', 'SR', 'SR', 'ticketuid = :ticketuid');
update MAXATTRIBUTE set PRIMARYKEYCOLSEQ = 1 where OBJECTNAME in ('ASSET', 'LOCATIONS') and ATTRIBUTENAME in ('ASSETNUM', 'LOCATION');
insert into MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, PRIMARYKEYCOLSEQ, MAXATTRIBUTEID) values ('ASSET', 'SITEID', 2, 6500),
  ('LOCATIONS', 'SITEID', 2, 6501);

-- Creation from the map: the host's messages of a list action's confirmation, of a selection above the limit and of an
-- unexpected failure, and the key of new service requests (TICKETID).
insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) values
  ('jspmessages', 'ConfirmListAction', 'This action will be applied to {0} records. Continue?'),
  ('jspmessages', 'tomanyresults', 'Select {0} records or fewer.');
insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) select 'system', 'unknownerror', 'An unknown error occurred.' from dual
  where not exists (select 1 from MAXMESSAGES where MSGGROUP = 'system' and MSGKEY = 'unknownerror');
insert into AUTOKEY (AUTOKEYNAME, SEED, AUTOKEYID)
  select 'TICKETID', 1001, next value for MAXSEQ from dual where not exists (select 1 from AUTOKEY where AUTOKEYNAME = 'TICKETID');

-- The host's applications that the plug-in's map tabs sit in (assets, locations, work orders, service requests): each
-- application's row (its main object, its list tab's table as resultstableid) and its list tab results_showlist; and
-- the host's messages the plug-in's code raises: a duplicate key, a deleted record, a failed remote call.
insert into APPCONTROL (APP, ID, PARENTID, POSITION, MBONAME, PROPERTIES) values
  ('ASSET', 'ASSET', null, 0, 'ASSET', 'resultstableid=results_showlist'),
  ('ASSET', 'results_showlist', 'ASSET', 1, null, 'label=List'),
  ('LOCATION', 'LOCATION', null, 0, 'LOCATIONS', 'resultstableid=results_showlist'),
  ('LOCATION', 'results_showlist', 'LOCATION', 1, null, 'label=List'),
  ('WOTRACK', 'WOTRACK', null, 0, 'WORKORDER', 'resultstableid=results_showlist'),
  ('WOTRACK', 'results_showlist', 'WOTRACK', 1, null, 'label=List'),
  ('SR', 'SR', null, 0, 'SR', 'resultstableid=results_showlist'),
  ('SR', 'results_showlist', 'SR', 1, null, 'label=List');
insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) values
  ('system', 'duplicatekeyInBaseTable', '{0} already exists in {1}.'),
  ('system', 'deleterecord', 'The record was deleted.'),
  ('system', 'remoteexception', 'A remote call failed.');

-- The host's own messages that its checks raise for the plug-in's fields and records.
insert into MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) values
  ('system', 'null', '{0} of {1} is required.'),
  ('system', 'notvalid', '{1} is not a valid value for {0}.'),
  ('system', 'readonly', 'Field {0} is read-only.'),
  ('system', 'invalidtype', '{0} is not a valid value for this field.'),
  ('system', 'invalidnumber', '{0} is not a valid number.'),
  ('system', 'notsynonym', '{1} is not a value of the list {0}.'),
  ('system', 'sql', 'A database error occurred.');

-- The host's fields that the plug-in's go-to-map buttons sit beside: the work order's asset and location fields and the
-- asset filter of its list (a field in query mode), and the asset move dialog of the asset application
-- (SelectMoreAssetsMoveBean) with its asset filter.
insert into APPCONTROL (APP, ID, PARENTID, POSITION, BEANCLASS, MBONAME, PROPERTIES) values
  ('WOTRACK', 'wo_assetnum', 'WOTRACK', 4, null, null, 'dataattribute=ASSETNUM'),
  ('WOTRACK', 'wo_location', 'WOTRACK', 5, null, null, 'dataattribute=LOCATION'),
  ('WOTRACK', 'wo_assetfilter', 'results_showlist', 6, null, null, 'dataattribute=ASSETNUM;inputmode=query'),
  ('ASSET', 'moveassets', null, 4, 'psdi.webclient.beans.asset.SelectMoreAssetsMoveBean', 'ASSET', 'label=Move Assets'),
  ('ASSET', 'moveassets_filter', 'moveassets', 5, null, null, 'dataattribute=ASSETNUM;inputmode=query');
