package stub;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The start command (README): the server stand-in up, the app launched from its launcher
 * activity as Android would, followed until it settles; then target/start.png and
 * target/start.txt show the screen and its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        Activity screen = launcher.start();
        launcher.png(new File("target/start.png"));
        Files.write(new File("target/start.txt").toPath(), launcher.texts());
        System.out.println("screen: " + screen.getClass().getName() + "\n" + String.join("\n", launcher.texts()));
    }
}
