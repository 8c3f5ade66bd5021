#!/bin/sh
# Legacy inbound upload (CSTD1250InboundUpload): strips the #H# header and #T# trailer of the input
# file into the data file, then loads it with SQL*Loader.
#   BSSTD125Upload.ksh INPUT_FILE DATA_FILE CONTROL_FILE LOG_FILE BAD_FILE DB_USER DB_PASSWORD DB_SID
# grep exits 1 when no line is left (an empty file), 2 on an error
grep -v '^#[HT]#' "$1" > "$2"
[ $? -le 1 ] || exit 1
sqlldr userid="$6/$7@$8" control="$3" data="$2" log="$4" bad="$5"
rc=$?
rm -f "$2"
exit $rc
