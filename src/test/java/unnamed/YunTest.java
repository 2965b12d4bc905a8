/*
 * Runs the headless emulator on the yun MIDlet with properties from a JAD file, capturing standard
 * output to check that it prints its URL and then destroys itself.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class YunTest
{
    @Test
    public void opensTheUrlOfItsPropertyAndEnds() throws Exception
    {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "src/main/jad/filemanager.jad", "unnamed.yun"});
        // Polls up to 50 times at 100 ms, about five seconds, before standard output is restored.
        for (int i = 0; i < 50 && !log.toString().contains("http://localhost:8080/yun"); i++)
            Thread.sleep(100);
        System.setOut(out);
        assertTrue(log.toString().contains("the following URL: http://localhost:8080/yun"));
        assertTrue(log.toString().contains("notifyDestroyed"));
    }
}
