package com.seldedex;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * 
 * @describe: APN操作工具类
 */
public final class ApnUtility
{
    private Context context;
    private String tag = "ApnUtility";
    private int apnId = -1;
    private String simOperator = "";
    /**
     * Indexes used below: 0 is the name, 1 the apn, 2 the fallback mcc, 3 the fallback mnc and 4
     * the type.
     */
    private String[] defaultApnValues = { "cmnet", "cmnet", "460", "02", "default,supl" };
    private String[] fallbackApnValues = { "cmnet", "cmnet", "460", "02", "default,supl" };
    private ApnInfo apnInfo = null;
    private ApnInfo secondApnInfo = null;
    private static Uri carriersUri = Uri.parse("content://telephony/carriers");
    private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
    private static ArrayList apnList = null;

    public ApnUtility(Context context)
    {
        this.context = context;
    }

    /**
     * 判断当前接入点名称是否为"cmwap"
     * 
     * @param context
     * @return true--cmwap，false--其他接入点名称
     */
    public static boolean isCmwap(Context context)
    {
        boolean flag = false;
        ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        String apnName = null;
        if (networkinfo != null)
        {
            apnName = networkinfo.getExtraInfo();
        }

        // Only exact "cmwap" or "CMWAP" counts, so mixed case such as "CmWap" returns false. No
        // active network also returns false.
        if (apnName != null && (apnName.equals("cmwap") || apnName.equals("cmwap".toUpperCase())))
            flag = true;
        return flag;
    }

    /**
     * 检测是否有读写APN参数数据库的权限
     * 
     * @param context
     * @return
     */
    public static boolean hasApnPermission(Context context)
    {
        // Zero is PackageManager.PERMISSION_GRANTED. Any other result means APN settings cannot be
        // written.
        return context.checkCallingOrSelfPermission("android.permission.WRITE_APN_SETTINGS") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 查询APN ID.
     * 
     * @param apnInfo
     *            apn信息
     * @return APN ID
     */
    public final int findApnId(ApnInfo apnInfo)
    {
        int id = -1;// APN ID
        String name = null;
        String apn = null;
        String proxy = null;
        String type = null;

        ContentResolver contentResolver = context.getContentResolver();
        // The LIKE substring match only narrows the candidates, and the exact comparison below
        // decides. An empty apn gives "%%", which matches every row.
        Cursor cursor = contentResolver.query(carriersUri, null, "apn like ?", new String[] { "%" + apnInfo.getApn() + "%" }, null);
        while (cursor != null && cursor.moveToNext())
        {
            // The id is read through getShort, so only values within the short range come back
            // unchanged.
            id = cursor.getShort(cursor.getColumnIndex("_id"));
            name = cursor.getString(cursor.getColumnIndex("name"));
            apn = cursor.getString(cursor.getColumnIndex("apn"));
            proxy = cursor.getString(cursor.getColumnIndex("proxy"));
            type = cursor.getString(cursor.getColumnIndex("type"));

            // Returns the first row whose name, apn and type all match exactly.
            if (apnInfo.getName().equals(name) && apnInfo.getApn().equals(apn) && apnInfo.getName().equals(name) && apnInfo.getType().equals(type))
            {
                cursor.close();
                return id;
            }
        }

        // Also reached when the query returned null or no row matched.
        if (cursor != null)
            cursor.close();
        return -1;
    }

    /**
     * 获取默认的Apn信息。默认的CMNET
     * 
     * @return 默认apn信息
     */
    public final ApnInfo getDefaultApn()
    {
        // Each call builds a new object and also replaces the apnInfo field.
        apnInfo = new ApnInfo();
        apnInfo.setName(defaultApnValues[0]);
        apnInfo.setApn(defaultApnValues[1]);
        apnInfo.setType(defaultApnValues[4]);

        return apnInfo;
    }

    /**
     * 设置默认APN，即优先使用的APN
     * 
     * @param id
     *            存储的APN ID
     * @return true-设置成功，false-设置失败
     */
    public final boolean setPreferredApn(int id)
    {
        boolean flag = false;

        // Without WRITE_APN_SETTINGS nothing is written and false is returned.
        if (hasApnPermission(context))
        {
            ContentValues values = new ContentValues();
            values.put("apn_id", id);

            ContentResolver contentResolver = context.getContentResolver();
            try
            {
                // Writing apn_id to the preferapn URI selects which carriers row is preferred. The
                // update count is not checked.
                contentResolver.update(preferApnUri, values, null, null);

                Cursor cursor = contentResolver.query(preferApnUri, new String[] { "name", "apn" }, "_id=" + id, null, null);
                // Success here only means the follow-up query returned a cursor, even an empty
                // one.
                if (cursor != null)
                {
                    flag = true;
                    cursor.close();
                }
                else
                    flag = false;
                return flag;
            }
            catch (SQLException e)
            {
                // The exception is swallowed, and flag stays false.
                e.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * 添加默认APN
     * 
     * @return 插入默认APN信息成功的ID，失败返回-1
     */
    public final int insertDefaultApn()
    {
        int rid = -1;

        if (hasApnPermission(context))
        {

            Cursor cursor = null;
            TelephonyManager telManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator string is the mcc digits followed by the mnc digits. For example,
            // "12345" splits into mcc "123" and mnc "45".
            simOperator = telManager.getSimOperator();

            ContentResolver contentResolver = this.context.getContentResolver();
            ContentValues values = new ContentValues();

            // 设置APN name 为自定义名称
            values.put("name", defaultApnValues[0]);

            // 设置APN类型 为默认和补充
            values.put("type", defaultApnValues[4]);

            // 当无法获取运营商标识时，设置为默认，缺省状态
            if (simOperator == null || simOperator.length() < 3)
            {
                // Fewer than three characters cannot hold an mcc, so numeric stays empty and the
                // fixed mcc and mnc from defaultApnValues are used.
                values.put("numeric", "");
                values.put("mcc", defaultApnValues[2]);
                values.put("mnc", defaultApnValues[3]);
            }
            else
            {
                values.put("numeric", simOperator);
                values.put("mcc", simOperator.substring(0, 3));
                values.put("mnc", simOperator.substring(3, simOperator.length()));
            }

            values.put("apn", defaultApnValues[1]);
            // 代理、彩信等参数置空
            values.put("proxy", "");
            values.put("port", "");
            values.put("mmsproxy", "");
            values.put("mmsport", "");
            values.put("user", "");
            values.put("server", "");
            values.put("password", "");
            values.put("mmsc", "");

            try
            {
                // insert returns null on failure, which leaves rid at -1.
                Uri newRow = contentResolver.insert(carriersUri, values);
                if (newRow != null)
                {
                    // Re-querying the new row reads back the id the provider assigned.
                    cursor = contentResolver.query(newRow, null, null, null, null);
                    int idIndex = cursor.getColumnIndex("_id");
                    cursor.moveToFirst();
                    rid = cursor.getShort(idIndex);

                    Log.d("Taylor", "New ID: " + rid + ": Inserting new APN succeeded!");
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            // This sits outside the try, so the cursor is closed both after success and after an
            // SQLException.
            if (cursor != null)
                cursor.close();
        }

        return rid;
    }
}
