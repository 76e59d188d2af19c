-- Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
-- Posing as DB2 (mxe.db.platform=db2): the part of the DB2 catalog, the SDE registry and the DB2
-- spatial catalog that the plug-in's DB2 helper reads, and the DB2GSE functions and SDE row-id routine it calls, as
-- H2 function aliases of psdi.server.Db2Spatial (geometries are H2 GEOMETRY values carrying the srs id as SRID).
-- Run by the server after host-schema.sql when the platform is db2 and the database is new. Site data (a feature
-- table, its catalog and registry rows, its ids table OWNER.I<registration id>) is what a user or a test puts in.
create schema SYSCAT;
-- Tables and aliases: TYPE 'T' a table, 'A' an alias of BASE_TABSCHEMA.BASE_TABNAME.
create table SYSCAT.TABLES (TABSCHEMA varchar(128), TABNAME varchar(128), TYPE char(1), BASE_TABSCHEMA varchar(128),
  BASE_TABNAME varchar(128));
-- The SDE registry: each registered table, its owner and the column SDE gives row ids to.
create schema SDE;
create table SDE.TABLE_REGISTRY (REGISTRATION_ID integer, TABLE_NAME varchar(128), OWNER varchar(128),
  ROWID_COLUMN varchar(128));
insert into SYSCAT.TABLES (TABSCHEMA, TABNAME, TYPE) values ('SDE', 'TABLE_REGISTRY', 'T');
create alias SDE.SDE_GET_ROWIDS for 'psdi.server.Db2Spatial.getRowIds';
-- The spatial catalog: geometry columns with their spatial reference system, and the systems' coordinate system ids.
create schema DB2GSE;
create table DB2GSE.ST_GEOMETRY_COLUMNS (TABLE_SCHEMA varchar(128), TABLE_NAME varchar(128), COLUMN_NAME varchar(128),
  SRS_ID integer);
create table DB2GSE.ST_SPATIAL_REFERENCE_SYSTEMS (SRS_ID integer, ORGANIZATION_COORDSYS_ID integer);
create alias DB2GSE.ST_POINTFROMTEXT for 'psdi.server.Db2Spatial.pointFromText';
create alias DB2GSE.ST_MULTILINESTRING for 'psdi.server.Db2Spatial.multiLineString';
create alias DB2GSE.ST_MULTIPOLYGON for 'psdi.server.Db2Spatial.multiPolygon';
