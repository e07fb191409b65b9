/*
 * The start command: Robolectric plays the device (see Device), launches the manifest's launcher
 * activity, lets the app settle, prints the text on the screen and writes target/screen.png; with
 * -Dtaps="Skip,Coaching Tools,..." it taps each view (by its text or id name) in turn, printing
 * the screen after each. Run: mvn -B test -Dtest=StartApp -Dtaps=...
 */
package com.zentetec.device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Device device = new Device();
        try {
            device.launch();
            print(device, "started " + device.top().getClass().getSimpleName());
            String taps = System.getProperty("taps", "");
            for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
                device.tap(tap.trim());
                print(device, "tapped \"" + tap.trim() + "\" -> " + device.top().getClass().getSimpleName());
            }
            File png = new File("target/screen.png");
            device.screenshot(png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            device.shutDown();
        }
    }

    private static void print(Device device, String title) {
        System.out.println("==== " + title + " ====");
        System.out.print(device.screenText());
    }
}
