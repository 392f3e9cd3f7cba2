import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Android build step for Maven, run by exec-maven-plugin in phase generate-sources with the JDK's
 * single-file source launcher (java AndroidResources.java ...), so it needs nothing but the JDK,
 * Debian's aapt and Debian's android-framework-res.
 *
 * <p>Inputs: two files written by maven-dependency-plugin:build-classpath in phase initialize, each
 * listing AAR files in the local repository in Maven's class path order: the runtime-scope AARs
 * (the app's libraries) and the test-only AARs (androidx.test:monitor, brought by Robolectric).
 *
 * <p>Steps:
 * <ol>
 *   <li>unpack every AAR into build/aars/{main,test}/NAME/ (Maven has no unarchiver for .aar);
 *   <li>unzip each AAR's classes.jar and libs/*.jar into the main (or test) output directory, so
 *       kotlinc, javac and Surefire see them;
 *   <li>link the app's res/ and every library's res/ in ONE aapt call: writes R.java for the app
 *       package and for every library package (--extra-packages, non-final ids) and the binary
 *       resource apk build/robolectric/resources.ap_;
 *   <li>write com/android/tools/test_config.properties into the test output directory: this is
 *       the file Robolectric reads to find the manifest, the resource apk and the R package.
 * </ol>
 *
 * <p>Usage: java AndroidResources.java BASEDIR BUILD_DIR CLASSES_DIR TEST_CLASSES_DIR
 */
public class AndroidResources {
    static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: java AndroidResources.java BASEDIR BUILD_DIR CLASSES_DIR TEST_CLASSES_DIR");
            System.exit(2);
        }
        Path base = Paths.get(args[0]).toAbsolutePath().normalize();
        Path build = Paths.get(args[1]).toAbsolutePath().normalize();
        Path classes = Paths.get(args[2]).toAbsolutePath().normalize();
        Path testClasses = Paths.get(args[3]).toAbsolutePath().normalize();

        String aapt = env("AAPT", "aapt");
        Path framework = Paths.get(env("ANDROID_FRAMEWORK_RES",
                "/usr/share/android-framework-res/framework-res.apk"));
        if (!Files.isRegularFile(framework)) {
            fail("no " + framework + ": apt-get install -y aapt android-framework-res");
        }

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        String appPackage = packageOf(manifest);
        if (appPackage == null) fail("no package attribute in " + manifest);

        Path aars = build.resolve("aars");
        List<Path> mainAars = unpackAll(readList(aars.resolve("main.txt")), aars.resolve("main"), classes);
        List<Path> testAars = unpackAll(readList(aars.resolve("test.txt")), aars.resolve("test"), testClasses);

        Path gen = build.resolve("generated-sources/r");
        Path apk = build.resolve("robolectric/resources.ap_");
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());

        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m",
                "--auto-add-overlay", "--non-constant-id",
                "-M", manifest.toString(),
                "-I", framework.toString(),
                "-J", gen.toString(),
                "-F", apk.toString()));
        // With several -S (and -A) the leftmost wins: the app first, then libraries in Maven's order
        // (a library before the libraries it depends on).
        addDir(cmd, "-S", base.resolve("src/main/res"));
        addDir(cmd, "-A", base.resolve("src/main/assets"));
        Set<String> extraPackages = new LinkedHashSet<>();
        for (Path aar : mainAars) {
            addDir(cmd, "-S", aar.resolve("res"));
            addDir(cmd, "-A", aar.resolve("assets"));
            // A non-empty R.txt means the library's code reads <its package>.R: generate that R too.
            Path rTxt = aar.resolve("R.txt");
            if (Files.isRegularFile(rTxt) && Files.size(rTxt) > 0) {
                String pkg = packageOf(aar.resolve("AndroidManifest.xml"));
                if (pkg != null && !pkg.equals(appPackage)) extraPackages.add(pkg);
            }
        }
        for (Path aar : testAars) {
            if (nonEmptyDir(aar.resolve("res"))) {
                System.err.println("[android] warning: test-scope AAR " + aar.getFileName()
                        + " has resources; they are not linked");
            }
        }
        if (!extraPackages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", extraPackages));
        }

        System.out.println("[android] " + mainAars.size() + " runtime AARs, " + testAars.size()
                + " test AARs; R packages: " + appPackage + " + " + extraPackages.size() + " libraries");
        int rc;
        try {
            rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        } catch (IOException e) {
            fail("cannot run " + aapt + " (" + e.getMessage() + "): apt-get install -y aapt android-framework-res");
            return;
        }
        if (rc != 0) fail("aapt failed (exit " + rc + "): " + String.join(" ", cmd));

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
                "# Written by build-tools/AndroidResources.java; read by Robolectric (binary resources)\n"
                + "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + appPackage + "\n",
                StandardCharsets.UTF_8);
    }

    static List<Path> unpackAll(List<Path> aarFiles, Path into, Path classesDir) throws IOException {
        deleteTree(into);
        Files.createDirectories(into);
        Files.createDirectories(classesDir);
        List<Path> dirs = new ArrayList<>();
        for (Path aarFile : aarFiles) {
            String name = aarFile.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = into.resolve(name);
            unzip(aarFile, dir);
            Path classesJar = dir.resolve("classes.jar");
            if (Files.isRegularFile(classesJar)) unzipClasses(classesJar, classesDir);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    for (Path jar : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".jar")).sorted()::iterator) {
                        unzipClasses(jar, classesDir);
                    }
                }
            }
            dirs.add(dir);
        }
        return dirs;
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName() + " in " + zip);
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Like unzip, minus the jar's manifest and signature files (kotlin_module and services stay). */
    static void unzipClasses(Path jar, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF")
                        || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                Path out = dest.resolve(n).normalize();
                if (!out.startsWith(dest)) throw new IOException("bad entry " + n + " in " + jar);
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static List<Path> readList(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.isRegularFile(file)) return out;
        String text = Files.readString(file, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return out;
        for (String s : text.split(java.io.File.pathSeparator)) {
            if (!s.isBlank() && s.trim().endsWith(".aar")) out.add(Paths.get(s.trim()));
        }
        return out;
    }

    static String packageOf(Path manifest) throws IOException {
        if (!Files.isRegularFile(manifest)) return null;
        Matcher m = PACKAGE.matcher(Files.readString(manifest, StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : null;
    }

    static void addDir(List<String> cmd, String flag, Path dir) throws IOException {
        if (nonEmptyDir(dir)) {
            cmd.add(flag);
            cmd.add(dir.toString());
        }
    }

    static boolean nonEmptyDir(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return false;
        try (Stream<Path> s = Files.list(dir)) {
            return s.findAny().isPresent();
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            s.sorted(Comparator.reverseOrder()).forEach(p -> {
                try {
                    Files.delete(p);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    static String env(String name, String dflt) {
        String v = System.getenv(name);
        return v == null || v.isEmpty() ? dflt : v;
    }

    static void fail(String msg) {
        System.err.println("[android] " + msg);
        System.exit(1);
    }
}
