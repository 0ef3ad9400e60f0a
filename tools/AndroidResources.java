import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin in generate-sources): unpacks the AndroidX AARs that Maven only lists,
 * puts their classes where javac and the tests see them, links the app's and the libraries' resources with
 * Debian's aapt into target/resources.ap_, writes the R classes with the final ids (the app's R also under the
 * other packages whose code names it: com.xiaomi.passport, res, resources), and writes the test_config.properties
 * that Robolectric reads. src/main/res/values/public.xml pins the resources that the code names by number.
 *
 * Usage: java tools/AndroidResources.java BASEDIR FRAMEWORK_RES_APK
 */
public class AndroidResources {
    static Path base, target;
    static String frameworkRes;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        frameworkRes = args[1];
        target = base.resolve("target");
        List<String> mainAars = readList(target.resolve("aars-main.txt"));
        List<String> testAars = readList(target.resolve("aars-test.txt"));
        testAars.removeAll(mainAars);
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        List<Path> libs = new ArrayList<>();
        for (String aar : mainAars) libs.add(unpack(Paths.get(aar), classes));
        for (String aar : testAars) unpack(Paths.get(aar), testClasses);

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path lib : libs) {
            if (Files.isDirectory(lib.resolve("res"))) {
                cmd.add("-S");
                cmd.add(lib.resolve("res").toString());
            }
        }
        cmd.addAll(List.of("-I", frameworkRes, "-F", target.resolve("resources.ap_").toString(),
                "-J", gen.toString(), "--output-text-symbols", target.toString()));
        // Debian's framework-res is older than the libraries: the attrs it lacks are declared in a package "android"
        // with their real ids, and the link runs again until nothing is missing.
        Set<String> missing = new TreeSet<>();
        for (String err = run(cmd); err != null; err = run(withExtra(cmd, extraAndroidPackage(missing)))) {
            Matcher m = Pattern.compile("(?:unable to find attribute |No resource found that matches the given name: attr '"
                    + "|No resource identifier found for attribute ')'?(?:android:)?([A-Za-z0-9_]+)").matcher(err);
            boolean found = false;
            while (m.find()) found |= missing.add(m.group(1));
            if (!found) fail(err);
        }
        Path appR = gen.resolve("com/xiaomi/account/R.java");
        Files.createDirectories(appR.getParent());
        Files.move(gen.resolve("R.java"), appR, StandardCopyOption.REPLACE_EXISTING);
        // aapt also writes Manifest.java for the declared permissions; the code holds its own com.xiaomi.account.Manifest.
        Files.deleteIfExists(gen.resolve("Manifest.java"));
        Map<String, String> symbols = readSymbols(target.resolve("R.txt"));
        for (Path lib : libs) writeLibraryR(lib, symbols, gen);
        // The code also names the app's resources through R classes of other packages: each is a copy of the app's R.
        String appRSource = Files.readString(appR);
        for (String pkg : List.of("com.xiaomi.passport", "res", "resources")) {
            Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, appRSource.replaceFirst("package com\\.xiaomi\\.account;", "package " + pkg + ";"));
        }

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_custom_package=com.xiaomi.account\n");
    }

    static List<String> readList(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) if (!s.isBlank()) out.add(s);
        return out;
    }

    static void fail(String err) {
        System.err.println(err);
        throw new IllegalStateException("aapt failed");
    }

    /** Runs a command; returns its error output when it fails, null when it succeeds. */
    static String run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return p.waitFor() == 0 ? null : out;
    }

    /** Unzips an AAR once into target/aars, puts its classes into {@code classesDir}, and fixes its res for aapt. */
    static Path unpack(Path aar, Path classesDir) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aars").resolve(name);
        Path done = dir.resolve(".done");
        if (!Files.exists(done)) {
            unzip(Files.newInputStream(aar), dir);
            if (Files.isDirectory(dir.resolve("res"))) fixResources(dir.resolve("res"));
            Files.writeString(done, "");
        }
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (var s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            try (InputStream in = Files.newInputStream(jar)) {
                unzip(in, classesDir);
            }
        }
        return dir;
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir.normalize()) || e.getName().startsWith("META-INF/") && e.getName().endsWith(".SF")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Rewrites what Debian's aapt (Android 10) rejects in newer libraries' values. */
    static void fixResources(Path res) throws IOException {
        try (var s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml"))::iterator) {
                String x = Files.readString(f);
                String y = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
                if (!x.equals(y)) Files.writeString(f, y);
            }
        }
    }

    static List<String> withExtra(List<String> cmd, Path extra) {
        List<String> out = new ArrayList<>(cmd);
        out.add(out.indexOf("-F"), "-I");
        out.add(out.indexOf("-F"), extra.toString());
        return out;
    }

    /** A resource package "android" that declares the given framework attrs with their ids from android-all. */
    static Path extraAndroidPackage(Set<String> attrs) throws Exception {
        Path dir = target.resolve("android-extra");
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        String jar = Files.readString(target.resolve("android-all.txt")).trim();
        StringBuilder values = new StringBuilder("<resources>\n");
        try (URLClassLoader loader = new URLClassLoader(new URL[] {Paths.get(jar).toUri().toURL()}, null)) {
            Class<?> attr = loader.loadClass("android.R$attr");
            for (String a : attrs) {
                int id = attr.getField(a).getInt(null);
                values.append("  <attr name=\"").append(a).append("\"/>\n");
                values.append("  <public type=\"attr\" name=\"").append(a)
                        .append("\" id=\"0x").append(Integer.toHexString(id)).append("\"/>\n");
            }
        }
        Files.writeString(dir.resolve("res/values/attrs.xml"), values.append("</resources>\n").toString());
        Path apk = target.resolve("android-extra.apk");
        String err = run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-I", frameworkRes, "-F", apk.toString()));
        if (err != null) fail(err);
        return apk;
    }

    /** R.txt lines keyed by "type name", valued by "javaType value". */
    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        Map<String, String> out = new HashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) out.put(p[1] + " " + p[2], p[0] + " " + p[3]);
        }
        return out;
    }

    /** Writes the library's R class in its own package with the ids that the app link gave. */
    static void writeLibraryR(Path lib, Map<String, String> symbols, Path gen) throws IOException {
        Path rtxt = lib.resolve("R.txt");
        if (!Files.exists(rtxt) || Files.size(rtxt) == 0) return;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(lib.resolve("AndroidManifest.xml")));
        if (!m.find()) return;
        String pkg = m.group(1);
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Map<String, Set<String>> fields = new TreeMap<>();
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file)) {
                Matcher f = Pattern.compile("^  // (\\S+) (\\S+)$").matcher(line);
                if (f.find()) fields.computeIfAbsent(f.group(1), k -> new TreeSet<>()).add(f.group(2));
            }
        }
        for (String line : Files.readAllLines(rtxt)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4 && symbols.containsKey(p[1] + " " + p[2])) {
                fields.computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[2]);
            }
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (var type : fields.entrySet()) {
            for (String name : type.getValue()) sb.append("  // ").append(type.getKey()).append(' ').append(name).append('\n');
        }
        for (var type : fields.entrySet()) {
            sb.append("  public static final class ").append(type.getKey()).append(" {\n");
            for (String name : type.getValue()) {
                String[] v = symbols.get(type.getKey() + " " + name).split(" ", 2);
                boolean array = v[0].equals("int[]");
                sb.append("    public static ").append(array ? "final int[] " : "final int ").append(name).append(" = ")
                        .append(array ? "new int[] " : "").append(v[1]).append(";\n");
            }
            sb.append("  }\n");
        }
        Files.createDirectories(file.getParent());
        Files.writeString(file, sb.append("}\n").toString());
    }
}
