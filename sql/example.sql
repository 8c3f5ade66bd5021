-- The example's application data (bin/oracle-standin reset runs it after schema.sql):
-- T_SALES feeds the download button (example/src/main/webapp/button.jsp) and the Jasper report
-- ITEMS; T_ITEM_STG is the staging table of the example feed ITEM01 (conf/BSTDCONFIG00.SYS, loaded
-- by sql/ITEM01.CTL), which the upload page (upload.jsp) sends its files to.
CREATE TABLE T_SALES (ITEM_CD VARCHAR2(10), QTY NUMBER(8,2), SOLD DATE);
INSERT INTO T_SALES VALUES ('I001', 1.5, TO_DATE('01/12/2026', 'DD/MM/YYYY'));
INSERT INTO T_SALES VALUES ('I002', 2.5, TO_DATE('02/12/2026', 'DD/MM/YYYY'));
INSERT INTO T_SALES VALUES ('I003', 3.5, TO_DATE('03/12/2026', 'DD/MM/YYYY'));
INSERT INTO T_SALES VALUES ('I004', 4.5, TO_DATE('04/12/2026', 'DD/MM/YYYY'));
INSERT INTO T_SALES VALUES ('I005', 5.5, TO_DATE('05/12/2026', 'DD/MM/YYYY'));
CREATE TABLE T_ITEM_STG (ITEM_CD VARCHAR2(10) PRIMARY KEY, ITEM_NAME VARCHAR2(50), QTY NUMBER(8));
INSERT INTO TB_M_SYSTEM (CATEGORY, SUB_CATEGORY, CD, VALUE) VALUES ('COMMON', 'INTRFC_FILE_ID', 'ITEM01',
  'STD:00:ERP:STD#T_ITEM_STG');
COMMIT;
