/*
 * Column list of the old DOWNLOAD_EVENT table, all selected by OldLogDbReader.getDownloadEvents.
 */
package com.evvanix.database;

public final class OldDownloadEventColumns
{
  public static final String[] columnNames = { "_ID", 
    "uuid", "event_number", 
    "cloud_id", "fromModule", 
    "package_name", "res_type", 
    "airpush_type", "push_id", "version_code" };
}
