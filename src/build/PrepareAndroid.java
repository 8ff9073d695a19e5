/*
 * Prepares an Android project so JVM tests can run outside the platform's normal build, driven by
 * the AAR lists that Maven wrote to target/. main checks a stamp and returns early when nothing it
 * tracks has changed. Otherwise it rebuilds from scratch in a fixed order: clear old output, copy
 * app assets, unpack each AAR's jars, rewrite and collect its res folders, run aapt once over all
 * of them, then write the test config. The static helpers below are small file and zip utilities
 * that main calls in that order, sharing only the paths it passes them.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources: unpacks the AARs that Maven resolved (their
 * classes into target/classes or target/test-classes, their resources and assets into target/),
 * compiles all resources with Debian's aapt into R classes and a resource package, and writes
 * the test_config.properties that Robolectric reads. Skipped while its inputs are unchanged.
 */
public class PrepareAndroid {
    /**
     * Written to test_config.properties as the custom package.
     */
    static final String APP_PACKAGE = "com.betting.tips.prediction";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the project's base directory; without it the run ends with an index exception
        // before anything is touched.
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path resDir = base.resolve("src/main/res");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path assetsDir = base.resolve("src/main/assets");

        // A list file that doesn't exist reads as empty, so a project without AARs still gets its
        // own resources compiled.
        List<String> mainAars = readList(target.resolve("aars-main.txt"));
        List<String> testAars = readList(target.resolve("aars-test.txt"));
        // An AAR on both classpaths is handled once, as a main AAR, so its classes land in
        // target/classes and its res takes part in aapt.
        testAars.removeAll(mainAars);

        // The stamp records which AAR paths are used, in order, plus fingerprints of the app's
        // res, manifest and assets; any change to that text forces a full rebuild.
        String stamp = String.join("\n", mainAars) + "\n" + String.join("\n", testAars) + "\n"
                + fingerprint(resDir) + " " + fingerprint(manifest) + " " + fingerprint(assetsDir);
        Path stampFile = target.resolve("android.stamp");
        Path classes = target.resolve("classes");
        // Skipping also needs the resource package and the classes folder, so deleting either
        // still triggers a rebuild even with a matching stamp.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(target.resolve("resources.ap_")) && Files.isDirectory(classes)) {
            return;
        }

        Path exploded = target.resolve("aar");
        Path mergedAssets = target.resolve("merged-assets");
        Path gen = target.resolve("generated-sources/r");
        // Old unpacked AARs, merged assets and generated R sources are removed first, so nothing
        // from a dropped AAR carries into this run; target/classes is only created, not cleared.
        deleteTree(exploded);
        deleteTree(mergedAssets);
        deleteTree(gen);
        Files.createDirectories(mergedAssets);
        Files.createDirectories(gen);
        Files.createDirectories(classes);
        Path testClasses = target.resolve("test-classes");
        Files.createDirectories(testClasses);
        // App assets go in before any AAR's, and copyTree never overwrites, so an AAR file at the
        // same path is ignored.
        if (Files.isDirectory(assetsDir)) {
            copyTree(assetsDir, mergedAssets);
        }

        List<String> resArgs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        int index = 0;
        for (String aar : mainAars) {
            // The running index keeps AARs with equal file names apart: a first AAR
            // .../core-1.0.aar unpacks to aar/0-core-1.0, and the index keeps counting through the
            // test AARs.
            Path out = exploded.resolve((index++) + "-" + Path.of(aar).getFileName().toString().replace(".aar", ""));
            unzip(Path.of(aar), out);
            unpackClasses(out, classes);
            // A package is added only when the AAR's own classes.jar mentions that package's R, so
            // R sources are generated only for AARs whose code uses them.
            String pkg = manifestPackage(out.resolve("AndroidManifest.xml"));
            if (pkg != null && refersToR(out, pkg)) {
                packages.add(pkg);
            }
            Path res = out.resolve("res");
            if (Files.isDirectory(res)) {
                // These rewrites edit the unpacked copy in target/aar, never the AAR file itself.
                fixResources(res);
                resArgs.add("-S");
                resArgs.add(res.toString());
            }
            if (Files.isDirectory(out.resolve("assets"))) {
                copyTree(out.resolve("assets"), mergedAssets);
            }
        }
        // Test AARs add only classes, to target/test-classes; their resources and assets are not
        // compiled.
        for (String aar : testAars) {
            Path out = exploded.resolve((index++) + "-" + Path.of(aar).getFileName().toString().replace(".aar", ""));
            unzip(Path.of(aar), out);
            unpackClasses(out, testClasses);
        }

        Path apk = target.resolve("resources.ap_");
        // -m with -J writes R.java under package folders in generated-sources/r, -F writes
        // compiled resources and assets to resources.ap_, and -I lets resources refer to the
        // platform's own.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-A", mergedAssets.toString(),
                "-J", gen.toString(), "-F", apk.toString(), "-S", resDir.toString()));
        // AAR res folders come after the app's; aapt gives precedence to the first -S that holds a
        // resource, so the app's definitions win over an AAR's.
        cmd.addAll(resArgs);
        // Each collected package gets its own R class with the same ids, colon-separated as aapt
        // expects; the set keeps first-seen order and drops duplicates.
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        // inheritIO sends aapt's messages to this build's console; a nonzero exit stops the run
        // before the config and stamp are written.
        Process process = new ProcessBuilder(cmd).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Placed in test-classes so it is on the test classpath under com/android/tools/; it holds
        // absolute paths from this machine.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_merged_assets=" + mergedAssets + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
        // Written last, so a run that fails anywhere above leaves the old stamp and the next run
        // rebuilds.
        Files.writeString(stampFile, stamp);
    }

    static List<String> readList(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        if (Files.exists(file)) {
            // The file holds one classpath-style line; trimming drops its trailing newline, and
            // blank pieces, such as those from doubled separators, are skipped.
            for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
                if (!s.isBlank()) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /** Changes when a file under path is added, removed or modified. */
    static long fingerprint(Path path) throws IOException {
        if (!Files.exists(path)) {
            return 0;
        }
        // Every path under the tree, directories included, is folded into a running hash of its
        // modification time and path text, in walk order. A lone file with time t and path hash h
        // gives t + h; an absent path gives 0.
        try (Stream<Path> walk = Files.walk(path)) {
            long[] sum = {0};
            walk.forEach(p -> sum[0] = sum[0] * 31 + p.toFile().lastModified() + p.toString().hashCode());
            return sum[0];
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                // Reverse path order visits a directory's contents before the directory, since a
                // child's path sorts after its parent's, so each directory is empty when deleted.
                walk.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
    }

    /**
     * Merges the tree into to, creating folders as needed and keeping any existing file, so
     * whatever was copied first wins.
     */
    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dest);
                } else if (!Files.exists(dest)) {
                    Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void unzip(Path zip, Path out) throws IOException {
        try (ZipFile file = new ZipFile(zip.toFile())) {
            for (ZipEntry entry : java.util.Collections.list(file.entries())) {
                // Directory entries may be missing from a zip, so each file's parent folders are
                // created before writing; a file already there is replaced.
                Path dest = out.resolve(entry.getName()).normalize();
                if (entry.isDirectory()) {
                    Files.createDirectories(dest);
                } else {
                    Files.createDirectories(dest.getParent());
                    try (InputStream in = file.getInputStream(entry)) {
                        Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static void unpackClasses(Path aar, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        jars.add(aar.resolve("classes.jar"));
        if (Files.isDirectory(aar.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(aar.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            if (!Files.exists(jar)) {
                continue;
            }
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    // META-INF is skipped so that jar metadata such as manifests and signatures is
                    // not merged into the class folder.
                    if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                        continue;
                    }
                    Path dest = classes.resolve(e.getName());
                    Files.createDirectories(dest.getParent());
                    // Files.copy reads the ZipInputStream only to the end of the current entry, so
                    // the loop can move on to the next one.
                    Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) {
            return null;
        }
        // A plain text search that returns the first package attribute value anywhere in the
        // manifest, or null when there is none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static boolean refersToR(Path aar, String pkg) throws IOException {
        Path jar = aar.resolve("classes.jar");
        if (!Files.exists(jar)) {
            return false;
        }
        // Class files name other classes in slash form, so a class using a nested R class of
        // package a.b contains a/b/R$, as in a/b/R$string.
        byte[] needle = (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.UTF_8);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Each entry is read whole into memory and searched; the first hit ends the scan.
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                if (indexOf(buf.toByteArray(), needle) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Naive search that tries each start where needle still fits and returns the first match or
     * -1; with data ABCD and needle CD, start 0 fails and start 2 matches, giving 2.
     */
    static int indexOf(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= data.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Rewrites the three things newer AARs ship that aapt 1 rejects. */
    static void fixResources(Path res) throws IOException {
        // Turns <id name="x"/> into the equivalent <item type="id" name="x"/>.
        Pattern bareId = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
        // Matches an attr that redeclares a platform attribute with a format, only when format
        // comes before name; the replacement keeps just the name.
        Pattern androidAttr = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");
        try (Stream<Path> walk = Files.walk(res)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                if (!p.toString().endsWith(".xml")) {
                    continue;
                }
                String text = Files.readString(p);
                String fixed = bareId.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                fixed = androidAttr.matcher(fixed).replaceAll("<attr name=\"$1\"");
                // In layout folders (layout, layout-land and so on) every @id/ reference becomes
                // @+id/, which declares the id if nothing else does.
                if (p.getParent().getFileName().toString().startsWith("layout")) {
                    fixed = fixed.replace("\"@id/", "\"@+id/");
                }
                // Only changed files are rewritten.
                if (!fixed.equals(text)) {
                    Files.writeString(p, fixed);
                }
            }
        }
    }
}
