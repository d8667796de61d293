// Stand-in for Android's dex loading (dalvik.system.BaseDexClassLoader), which Robolectric lacks:
// the "dex" file is read as a jar of JVM classes.
package daldanor.dex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import dalvik.system.BaseDexClassLoader;

@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {

    private URLClassLoader jar;

    @Implementation
    protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        try {
            jar = new URLClassLoader(new URL[]{new File(dexPath).toURI().toURL()}, parent);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(dexPath, e);
        }
    }

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        return jar.loadClass(name);
    }
}
