/*
 * Checks the application's ACRA set-up. After its statics are reset, onCreate installs ACRA's
 * reporter as the default uncaught-exception handler. A reported exception then leads to the crash
 * toast and a mail intent. Reporting happens off the test thread, so Host.waitFor drives the main
 * looper until both results appear.
 */
package com.calraro;

import android.content.Intent;

import com.calraro.Apllicaitonclass.UILApplication;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UILApplication's ACRA set-up: a crash shows the crash toast and hands the report to the host's mail app. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void aCrashShowsTheToastAndMailsTheReport() throws Exception {
        final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        // ACRA keeps the first application it was given in statics, and the tests share one JVM:
        // start this test's application again as a new process would, so that ACRA takes it.
        ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
        ReflectionHelpers.setStaticField(ACRA.class, "errorReporterSingleton", null);
        app.onCreate();
        // This identity check holds only once ACRA has been initialised again against this
        // application, hence the reset above.
        assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());

        // An uncaught crash would end the process (ACRA exits the VM), so the report is made as for a caught one.
        ACRA.getErrorReporter().handleException(new IllegalStateException("boom in the app"));

        // Both the toast and a started activity must be seen before the assertions run.
        // Host.waitFor fails after 20 seconds if either never appears.
        Host.waitFor("the crash toast and the mail", () -> ShadowToast.getLatestToast() != null
                && shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.crash_toast_text), ShadowToast.getTextOfLatestToast());
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("crash-reports@mail.example", mail.getData().getSchemeSpecificPart());
        // The exception's class and message must appear in the body, which shows that the report
        // text travels in EXTRA_TEXT.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom in the app"));
    }
}
