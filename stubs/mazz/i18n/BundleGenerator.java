/*
 * Build-time part of the i18n stand-in (as i18nlog's own bundle generator): loads every
 * compiled class, reads the String constants marked with @I18NMessage (field value = key,
 * annotation = text) and writes the resource bundle named by GlobalConstants.BUNDLE_BASE_NAME.
 * Usage: BundleGenerator <classes dir>
 */
package mazz.i18n;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mazz.i18n.annotation.I18NMessage;

public class BundleGenerator {
    public static void main(String[] args) throws Exception {
        Path root = new File(args[0]).toPath();
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(p -> root.relativize(p).toString())
                    .filter(n -> n.endsWith(".class") && !n.contains("$"))
                    .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                    .sorted().collect(Collectors.toList());
        }
        Properties bundle = new Properties();
        ClassLoader loader = BundleGenerator.class.getClassLoader();
        for (String name : names) {
            Class<?> c;
            try {
                c = Class.forName(name, true, loader);
            } catch (Throwable t) {
                continue;
            }
            for (Field f : c.getDeclaredFields()) {
                I18NMessage m = f.getAnnotation(I18NMessage.class);
                if (m != null && Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                    f.setAccessible(true);
                    Object key = f.get(null);
                    if (key != null && !key.toString().isEmpty()) {
                        bundle.setProperty(key.toString(), m.value());
                    }
                }
            }
        }
        String base = (String) Class.forName("com.dalralin.GlobalConstants").getField("BUNDLE_BASE_NAME").get(null);
        File out = new File(root.toFile(), base.replace('.', '/') + ".properties");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bundle.store(os, "generated from the @I18NMessage fields");
        }
        System.out.println("i18n bundle: " + bundle.size() + " messages in " + out);
    }
}
