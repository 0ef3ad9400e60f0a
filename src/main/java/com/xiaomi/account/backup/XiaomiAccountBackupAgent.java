/*
 * Runs the account's Android backup and restore through a backup agent that hands entity data to
 * one registered helper. On backup it first calls the helper's backup preparation, then writes the
 * current time as an extra entity and into the new-state file, and only then lets the helper write
 * its own entities. On restore the order is reversed: the helper restores first, then restore
 * preparation runs, and if a Xiaomi account exists afterwards, queries for its user data and
 * password are started.
 */
package com.xiaomi.account.backup;

import android.accounts.Account;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import com.xiaomi.account.XiaomiAccountTaskService;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import common.Logger;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import backup.AccountBackupHelper;

public class XiaomiAccountBackupAgent extends BackupAgentHelper {

    private static final String TAG = "XiaomiAccountBackupAgent";

    private static final String KEY_BACKUP_TIMESTAMP = "backup_timestamp";

    @Override
    public void onCreate() {
        // Registering in onCreate puts the helper in place before any onBackup or onRestore call;
        // entities under this key are routed to it in both directions.
        addHelper(AccountBackupHelper.KEY, new AccountBackupHelper(this));
    }

    @Override
    public void onBackup(ParcelFileDescriptor parcelFileDescriptor, BackupDataOutput backupDataOutput,
            ParcelFileDescriptor parcelFileDescriptor2) throws IOException {

        Logger.info(TAG, "start backup");

        // Runs before super.onBackup so whatever the helper prepares is ready when it writes its
        // entities below.
        AccountBackupHelper.prepareBackup(getApplicationContext());

        long lastBackupTimeStamp = System.currentTimeMillis();

        // backup time in epoch millis as help info
        byte[] value = String.valueOf(lastBackupTimeStamp).getBytes();
        backupDataOutput.writeEntityHeader(KEY_BACKUP_TIMESTAMP, value.length);
        backupDataOutput.writeEntityData(value, value.length);

        // The new-state file gets the same millisecond value as an 8-byte long, written ahead of
        // the helper's own state.
        FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor2.getFileDescriptor());
        DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
        dataOutputStream.writeLong(lastBackupTimeStamp);

        super.onBackup(parcelFileDescriptor, backupDataOutput,
                parcelFileDescriptor2);
    }

    @Override
    public void onRestore(BackupDataInput backupDataInput, int appVersionCode,
            ParcelFileDescriptor parcelFileDescriptor) throws IOException {
        super.onRestore(backupDataInput, appVersionCode,
                parcelFileDescriptor);
        Logger.info(TAG, "start restore");

        AccountBackupHelper.prepareRestore(getApplicationContext());

        // Checked after the helper and restore preparation have both run, so the queries start
        // only if the restore left an account in place.
        Account xiaomiAccount = AccountManagerHelper.getInstance(getApplicationContext()).getXiaomiAccount();
        if (xiaomiAccount != null) {
            XiaomiAccountTaskService.startQueryUserData(getApplicationContext());

            XiaomiAccountTaskService.startQueryUserPassword(getApplicationContext());
        }
    }
}
