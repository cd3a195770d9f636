/*
 * Picks the native build that matches the device CPU, reads its version from the asset file names,
 * and, unless a matching version marker and a parseable setup.xml already exist in files/prirono,
 * empties that directory, joins the numbered asset parts into one zip, unpacks it and sets file
 * modes. A setup.xml parsed before the wipe is written back over any unpacked copy, with a default
 * LocalWebServerIpp attribute added when absent. The string from detectCpuAbi selects both the
 * asset folder and the file name prefix, so both lookups depend on it. Permission changes go
 * through a reflective call into android.os.FileUtils.
 */
package com.prirono.android.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Installs the native client files for this device's CPU from the APK assets into files/prirono,
 * and skips the work when a version marker and a readable setup.xml are both already present.
 */
public class OctoInstaller
{
    private static final String logTag = "OctoInstaller";

    /**
     * Marker that separates the version from the part number in asset names;
     * retrieveVersionFromAssets and assembleZipFile both split names at its first occurrence.
     */
    private static final String PART_TAG = "part";
    /**
     * ABI names as reported by Build.CPU_ABI; the asset folder names are these, some with the
     * suffix _pie added.
     */
    private static String CPU_ARMV6 = "armeabi";
    private static String CPU_ARMV7 = "armeabi-v7a";
    private static String CPU_ARMV8_64 = "arm64-v8a";
    private static String CPU_X86 = "x86";
    private static String CPU_X86_64 = "x86_64";
    private static String PLAYER_HTML_FILENAME = "player.html";
    private static String PLAYER_FILENAME = "androidplayer.swf";

    public static void installFromAssets(Context ctx) throws IOException
    {
        String cpuABI = detectCpuAbi(ctx);
        File dir = new File(ctx.getFilesDir(), "prirono");

        // The result of mkdir is ignored, so an existing directory is fine; chmod then sets
        // rwxr-xr-x on it, 0755 being a Java octal literal.
        dir.mkdir();
        chmod(dir, 0755);

        String version = retrieveVersionFromAssets(ctx, cpuABI);

        Log.d(logTag, "Version in assets:" + cpuABI + ":" + version);

        // Marker named from ABI and version, e.g. armeabi-v7a_pie_version_1.2; a new asset version
        // gives a new name, so the existence check below fails and a reinstall follows.
        File version_file = new File(dir, cpuABI + "_version_" + version);

        // Parsed before the wipe so the existing settings can be written back after unpacking;
        // null when the file is missing or unparseable.
        Document doc = verifyConfigurationFileIntegrity(new File(dir, "setup.xml"));

        if (version_file.exists() && doc != null)
        {
            return;
        }

        Log.d(logTag, version_file.getName() + "does not exist or malformed setup.xml, installing from assets");
        // Must run before assembly: appendFile opens octofiles.zip in append mode, so a leftover
        // copy would get the new parts added to its end. Files are deleted, subdirectories emptied
        // but kept.
        deleteDirectoryContents(dir);
        File zip_of_files = new File(dir, "octofiles.zip");
        assembleZipFile(ctx, zip_of_files, cpuABI);
        unzipFilesAndFolders(zip_of_files, dir);
        zip_of_files.delete();
        // Writes the kept settings, including any LocalWebServerIpp default added during
        // verification, over whatever setup.xml came out of the zip.
        if (doc != null)
        {
            writeXML(doc, new File(dir, "setup.xml"));
        }
        // A chmod failure throws here, before the markers are created, so the next call installs
        // again.
        chmod(new File(dir, "setup.xml"), 0644);

        // Set success for the first time
        version_file.createNewFile();
        new File(dir, "AllFilesCopied").createNewFile();
        return;
    }


    private static boolean isGoogleTV(Context ctx)
    {
        return ctx.getPackageManager()
                .hasSystemFeature("com.google.android.tv");
    }

    /**
     * Maps Build.CPU_ABI to an asset folder name: armeabi, armeabi-v7a and x86 get the suffix
     * _pie, x86_64 becomes x86_pie and arm64-v8a becomes armeabi-v7a_pie. Other ABIs on Google TV
     * resolve to plain x86 for three known models or plain armeabi-v7a otherwise; anything else is
     * returned unchanged, so an ABI such as mips then fails the platform lookup in
     * retrieveVersionFromAssets with FileNotFoundException.
     */
    public static String detectCpuAbi(Context ctx)
    {

        if (Build.CPU_ABI.equals(CPU_X86_64))
        {
            return CPU_X86 + "_pie";
        }

        // Process a special case: 64 bit ARM uses the ARMv7 pie build
        if (Build.CPU_ABI.equals(CPU_ARMV8_64))
        {
            return CPU_ARMV7 + "_pie";
        }

        if (!Build.CPU_ABI.equals(CPU_ARMV7) && !Build.CPU_ABI.equals(CPU_ARMV6) && !Build.CPU_ABI.equals(CPU_X86))
        {
            if (isGoogleTV(ctx))
            {
                Log.d(logTag, "This is a Google TV");

                // Models are matched on device codename and brand, both compared ignoring case.
                if (Build.DEVICE.equalsIgnoreCase("ka") && Build.BRAND.equalsIgnoreCase("logitech"))
                {
                    Log.d(logTag, "Detected device: Logitech Revue - Intel Atom CE4150");
                    return CPU_X86;
                }

                if (Build.DEVICE.equalsIgnoreCase("eagle") && Build.BRAND.equalsIgnoreCase("sony"))
                {
                    Log.d(logTag, "Detected device:  Sony NSZ-GT1 - Wi-Fi-Enabled 1080p Blu-ray Disc Player");
                    return CPU_X86;
                }

                if (Build.DEVICE.equalsIgnoreCase("asura") && Build.BRAND.equalsIgnoreCase("sony"))
                {
                    Log.d(logTag, "Detected device:  Sony NSX-24GT1, NSX-32GT1, NSX-40GT1 and NSX-46GT1 - Sony Internet TV");
                    return CPU_X86;
                }
                Log.d(logTag, "Unknown GoogleTV device, guessing: Marvell Armada 1500 CPU");
                return CPU_ARMV7;
            }
            else
            {
                Log.e(logTag, "Unknown Android device, with unknown CPU: " + Build.CPU_ABI);
                return Build.CPU_ABI;
            }
        }
        else
        {
            return Build.CPU_ABI + "_pie";
        }
    }


    /**
     * Returns the parsed setup.xml, or null if it is missing, unparseable or has no root element.
     * A LocalWebServerIpp default is added in memory only, so the file on disk changes only when a
     * reinstall writes the document back.
     */
    private static Document verifyConfigurationFileIntegrity(File setupxml)
    {
        if (!setupxml.exists())
        {
            return null;
        }

        Document doc = readXML(setupxml);
        if (doc == null)
        {
            return null;
        }

        Element e = doc.getDocumentElement();
        if (e == null)
        {
            return null;
        }

        if (!e.hasAttribute("LocalWebServerIpp"))
        {
            e.setAttribute("LocalWebServerIpp", "127.0.0.1:" + 0xFFFF);
        }
        return doc;
    }

    /**
     * Maps the platform string to the asset name prefix and returns the version found in the first
     * matching asset names; any platform outside the five known ones throws FileNotFoundException.
     */
    private static String retrieveVersionFromAssets(Context ctx, String cpuPlatform) throws IOException
    {
        String[] assets = ctx.getAssets().list("prirono/" + cpuPlatform);

        String prefix;

        if (cpuPlatform.equals(CPU_ARMV7))
            prefix = "octofiles-android_armv7a";
        else if (cpuPlatform.equals(CPU_X86))
            prefix = "octofiles-android_" + cpuPlatform;
        else if (cpuPlatform.equals(CPU_ARMV6))
            prefix = "octofiles-android_armv6";
        else if (cpuPlatform.equals(CPU_X86 + "_pie"))
            prefix = "octofiles-android_" + CPU_X86 + "_pie";
        else if (cpuPlatform.equals(CPU_ARMV7 + "_pie") )
            prefix = "octofiles-android_armv7a_pie";
        else
            throw new FileNotFoundException("Unknown or unsupported platform " + cpuPlatform + "!");

        String version = "";
        for (String s : assets)
        {
            Log.d(logTag, "+" + s);
            if (s.startsWith(prefix))
            {
                // Takes the text after the prefix and one separator up to the character before
                // part; for octofiles-android_armv7a_1.2_part0 the prefix length is 24 and part
                // starts at 29, so substring(25, 28) gives 1.2. A matching name without part makes
                // indexOf return -1 and substring throw. With several matches the last listed one
                // wins.
                version = s.substring(prefix.length() + 1, s.indexOf(PART_TAG) - 1);
            }
        }

        // Still empty means no asset name started with the prefix.
        if (version.length() == 0)
        {
            throw new FileNotFoundException("Required assets " + prefix + " are missing");
        }
        return version;
    }

    /**
     * Concatenates the numbered parts found in the platform's asset folder into outfile, in part
     * order.
     */
    private static void assembleZipFile(Context ctx, File outfile, String cpuPlatform) throws IOException
    {
        String[] assets = ctx.getAssets().list("prirono/" + cpuPlatform);

        // Find the asset name prefix up to and including PART_TAG
        String part = PART_TAG;
        // Keeps the text up to and including part from the last name where part appears after
        // index 0; octofiles-android_armv7a_1.2_part3 gives octofiles-android_armv7a_1.2_part.
        for (String s : assets)
        {
            int i = s.indexOf(PART_TAG);

            if (i > 0)
            {
                part = s.substring(0, i + PART_TAG.length());
            }
        }
        String partName = part + "0";

        HashSet<String> assetsToUse = new HashSet<String>(Arrays.asList(assets));

        // An empty folder also leaves part as plain part; this throws before any output file is
        // created.
        if (assetsToUse.isEmpty())
        {
            throw new FileNotFoundException("Required asset files are missing");
        }

        int counter = 0;
        // Appends part0, part1 and so on and stops at the first missing number, so parts 0, 1 and
        // 3 join only the first two.
        while (assetsToUse.contains(partName))
        {
            appendFile(ctx, "prirono/" + cpuPlatform + "/" + partName, outfile);
            counter++;
            partName = part + counter;
        }
    }

    /**
     * Writes each entry under unzipPath by its name; only directory entries call mkdirs, so a file
     * whose folder entry has not appeared yet fails with FileNotFoundException.
     */
    private static void unzipFilesAndFolders(File zipPath, File unzipPath) throws IOException
    {
        ZipInputStream zipis = new ZipInputStream(new FileInputStream(zipPath));

        unzipPath.mkdirs();
        ZipEntry zipEntry;

        while ((zipEntry = zipis.getNextEntry()) != null)
        {
            File file = new File(unzipPath, zipEntry.getName());

            // A directory entry is recognized by a trailing slash together with size 0.
            if (zipEntry.getSize() == 0 && zipEntry.getName().endsWith("/"))
            {
                file.mkdirs();
            }
            else
            {
                FileOutputStream os = new FileOutputStream(file);
                // -1 disables the size limit; copy ends at the end of the current entry, where
                // ZipInputStream reads -1.
                copy(zipis, os, 8192, -1);
                os.close();
                // Every extracted file gets mode 0755 (rwxr-xr-x).
                chmod(file, 0755);
            }
        }
    }


    /**
     * Copies until read returns -1 and returns the byte count. A negative maxSize means no limit;
     * otherwise the check runs after each write, so with bufferSize 8192 and maxSize 10000 the
     * second full read brings the total to 16384 and throws after those bytes are already in out.
     * Neither stream is closed here.
     */
    public static long copy(InputStream in, OutputStream out, int bufferSize, long maxSize) throws IOException
    {
        byte[] buffer = new byte[bufferSize];
        long totalCount = 0;
        int readCount;

        while ((readCount = in.read(buffer, 0, bufferSize)) >= 0)
        {
            out.write(buffer, 0, readCount);
            totalCount += readCount;

            if (maxSize >= 0 && totalCount > maxSize)
            {
                throw new IOException("Read too many bytes " + totalCount + " allowed " + maxSize);
            }
        }
        return totalCount;
    }

    /**
     * Deletes files recursively but leaves each subdirectory, now empty, and folder itself in
     * place. A null or unlistable folder is ignored, and failed deletes are not reported.
     */
    public static void deleteDirectoryContents(File folder)
    {
        if (folder == null)
        {
            return;
        }

        String[] filenames = folder.list();

        if (filenames == null)
        {
            return;
        }

        for (int i = 0; i < filenames.length; i++)
        {
            File file = new File(folder, filenames[i]);

            if (file.exists())
            {
                if (file.isDirectory())
                {
                    deleteDirectoryContents(file);
                }
                else
                {
                    file.delete();
                }
            }
        }
    }

    /**
     * Opens outFile in append mode, so repeated calls build one file from the parts in call order.
     */
    public static void appendFile(Context ctx, String infile, File outFile) throws IOException
    {
        FileOutputStream out = new FileOutputStream(outFile, true);
        InputStream in = ctx.getAssets().open(infile);

        copy(in, out, 8192, -1);

        out.close();

        if (in != null)
        {
            in.close();
        }
    }

    /**
     * Calls android.os.FileUtils.setPermissions(path, mode, -1, -1) by reflection and returns its
     * int result; any reflective or invocation failure becomes an IOException carrying only the
     * original message.
     */
    public static int chmod(File path, int mode) throws java.io.IOException
    {
        try
        {
            Class fileUtils = Class.forName("android.os.FileUtils");
            Method setPermissions =
                    fileUtils.getMethod("setPermissions", String.class, int.class, int.class, int.class);

            return (Integer) setPermissions.invoke(null, path.getAbsolutePath(), new Integer(mode), -1, -1);
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Deletes any existing file first, then serializes with a default Transformer; logs and
     * returns false on failure.
     */
    public static boolean writeXML(Document document, File location)
    {
        if (location.exists())
            location.delete();

        DOMSource domSource = new DOMSource(document);
        StreamResult result = new StreamResult(location);

        try
        {
            TransformerFactory.newInstance().newTransformer().transform(domSource, result);
            return true;
        }
        catch (Exception e)
        {
            Log.e(logTag, "Error writing xml to:  " + location.getAbsolutePath(), e);
            return false;
        }
    }


    /**
     * Returns null on any read or parse error, which verifyConfigurationFileIntegrity treats like
     * a missing file.
     */
    public static Document readXML(File input)
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
        }
        catch (Exception e)
        {
            Log.e(logTag, "Error reading xml from:  " + input.getAbsolutePath(), e);
            return null;
        }
    }
}
