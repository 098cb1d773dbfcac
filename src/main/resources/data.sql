-- Minimal seed, safe to run at every start. The column list is needed: with NON_KEYWORDS=KEY,
-- "MERGE INTO t KEY(..)" without it reads KEY as a table alias.
MERGE INTO jes_user (USER_ID, USER_NAME, INST_ID, ADMIN_FLAG) KEY(USER_ID) VALUES ('admin', 'Admin', '0001', 'Y');
MERGE INTO jes_user (USER_ID, USER_NAME, INST_ID, ADMIN_FLAG) KEY(USER_ID) VALUES ('user1', 'User One', '0001', 'N');
MERGE INTO jes_sub_system (SS_ID, SS_NAME) KEY(SS_ID) VALUES ('DEMO', 'Demo subsystem');
MERGE INTO jes_user_role (USER_ID, SS_ID, ROLE_ID) KEY(USER_ID, SS_ID, ROLE_ID) VALUES ('admin', 'DEMO', 'ADMIN');
