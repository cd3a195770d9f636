/*
 * Handles an uncaught exception by building a plain-text crash report and passing it to
 * MainActivity as the error extra before ending the process. The report holds the stack trace
 * followed by device and firmware fields from Build. It takes effect once installed as a thread's
 * handler, and the given Activity is used to start MainActivity.
 */
package com.talvolix.mobil.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.talvolix.mobil.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{

    /**
     * Used only as the Context for starting MainActivity; the handler keeps it referenced for as
     * long as the handler exists.
     */
    private final Activity myContext;
    private final String LINE_SEPARATOR = "\n";

    public ExceptionHandler(Activity context)
    {
        myContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception)
    {
        // printStackTrace writes the full trace, including any chained causes, into this buffer,
        // giving the report the same text as console output.
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        StringBuilder errorReport = new StringBuilder();
        errorReport.append("************ CAUSE OF ERROR ************\n\n");
        errorReport.append(stackTrace.toString());

        errorReport.append("\n************ DEVICE INFORMATION ***********\n");
        errorReport.append("Brand: ");
        errorReport.append(Build.BRAND);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Device: ");
        errorReport.append(Build.DEVICE);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Model: ");
        errorReport.append(Build.MODEL);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Id: ");
        errorReport.append(Build.ID);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Product: ");
        errorReport.append(Build.PRODUCT);
        errorReport.append(LINE_SEPARATOR);

        errorReport.append("\n************ FIRMWARE ************\n");
        errorReport.append("SDK: ");
        errorReport.append(Build.VERSION.SDK);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Release: ");
        errorReport.append(Build.VERSION.RELEASE);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Incremental: ");
        errorReport.append(Build.VERSION.INCREMENTAL);
        errorReport.append(LINE_SEPARATOR);

        Intent intent = new Intent(myContext, MainActivity.class);
        // The whole report travels as one string under the error key, which MainActivity has to
        // read to see it.
        intent.putExtra("error", errorReport.toString());
        myContext.startActivity(intent);
        // Hand the report to MainActivity, then end the crashed process
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

}
