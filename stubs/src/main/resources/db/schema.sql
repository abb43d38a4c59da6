-- Stand-in for the host platform: the platform tables that plug-ins query by SQL.
create table t_svc_printmeta_l (fid varchar(64), flocaleid varchar(16), fdata clob);
