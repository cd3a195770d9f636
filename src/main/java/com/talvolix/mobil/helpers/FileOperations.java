package com.talvolix.mobil.helpers;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOperations
{
    public static Uri CopyTo(File FromFile, File ToFile) throws Exception
    {
        // An existing target is deleted and recreated, so the copy always starts from an empty
        // file and no old bytes remain past the new length.
        if (ToFile.exists())
        {
            ToFile.delete();
            ToFile.createNewFile();
        }
        else
        {
            ToFile.createNewFile();
        }

        InputStream oInStream = new FileInputStream(FromFile);
        OutputStream oOutStream = new FileOutputStream(ToFile);

        byte[] oBytes = new byte[1024];
        int nLength;

        // Stops when read returns -1 at end of file; each pass writes only the nLength bytes
        // actually read.
        while ((nLength = oInStream.read(oBytes)) > 0)
        {
            oOutStream.write(oBytes, 0, nLength);
        }

        oInStream.close();
        oOutStream.close();

        return Uri.parse("file://" + ToFile.getAbsolutePath());

    }
}
