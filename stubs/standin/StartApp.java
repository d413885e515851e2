package standin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's start here, playing the phone's part (not a test; `mvn test` does not run it): the
 * phone has Bluetooth on, storage mounted and the permissions allowed, the stand-in controller
 * ESC-1 is in range, the stand-in firmware server serves target/firmware (a generated
 * FREEESC01.hex, the file ESC-1's version names) as the JVM's HTTP proxy, the launcher activity
 * opens, and its screen is written to target/start.png.
 * Run it with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File firmware = new File("target/firmware");
        firmware.mkdirs();
        byte[] image = new byte[4096];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        Files.write(new File(firmware, "FREEESC01.hex").toPath(), image);
        try (FirmwareServer server = new FirmwareServer(firmware).asProxy()) {
            Phone.prepare();
            Phone.grantPermissions();
            MotorController.standard().advertise();
            Activity home = Phone.start();
            Phone.advance(500);
            Phone.screenshot(home, new File("target/start.png"));
            System.out.println("Started " + home.getClass().getName() + "; screen in target/start.png; "
                    + "firmware server on 127.0.0.1:" + server.port() + " serving " + firmware);
        }
    }
}
