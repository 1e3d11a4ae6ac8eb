/*
 * Turns the AARs that Maven resolves into class files, an aapt resource package and R classes that
 * Robolectric tests can load. main runs the steps in a fixed order, and each step needs the one
 * before it. Classes and res/ are unpacked AAR by AAR. Macros are inlined only once every
 * library's resources are on disk, because a macro may be referenced from another library's file.
 * aapt runs on the mended copies, and the R classes are written from the R.txt that aapt produces,
 * so they carry the packaged ids rather than the libraries' own ids.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step, run by Maven in generate-sources with the JDK's source launcher. Maven puts no AAR on a
 * class path and has no Android resource step, so this:
 * 1. unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
 *    target/test-classes);
 * 2. copies each AAR's res/ into target/aar-res, mended where Debian's aapt 1 can't read it;
 * 3. packages the app's and the libraries' resources with aapt into target/resources.ap_ (the app keeps
 *    the ids of its hand-written R.java through res/values/public.xml);
 * 4. writes an R class for each library package with the packaged table's ids;
 * 5. points Robolectric at the package through com/android/tools/test_config.properties.
 *
 * Arguments: basedir, target dir, framework-res.apk, the files that list the runtime AARs and all AARs.
 */
public class AndroidBuild {
    /** android:lStar is newer than the framework-res.apk that aapt links against; androidx.core reads it. */
    private static final Map<String, Integer> NEWER_FRAMEWORK_ATTRS = Map.of("android_lStar", 0x1010647);
    /**
     * Matches a trailing API qualifier: "values-v31" gives 31 and is left out by copyRes,
     * "values-v21" is kept, and a folder with no "-v" suffix is always kept.
     */
    private static final Pattern NEWER_API_DIR = Pattern.compile("-v(\\d+)$");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        String frameworkRes = args[2];
        List<String> runtimeAars = readPathList(Paths.get(args[3]));
        List<String> allAars = readPathList(Paths.get(args[4]));

        Path aarRes = target.resolve("aar-res");
        // Cleared first so that resources from an AAR that is no longer listed are not packaged
        // again.
        deleteTree(aarRes);
        // Several AARs can share a package, and their R.txt lines are merged here. writeR later
        // drops the duplicate lines.
        Map<String, List<String>> symbolsByPackage = new TreeMap<>();
        List<Path> resDirs = new ArrayList<>();
        for (String aar : allAars) {
            boolean runtime = runtimeAars.contains(aar);
            try (ZipFile zip = new ZipFile(aar)) {
                Path classes = target.resolve(runtime ? "classes" : "test-classes");
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String name = entry.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unpackJar(zip.getInputStream(entry), classes);
                    }
                }
                // Test-only AARs contribute classes only: no resources, no R class.
                if (!runtime) {
                    continue;
                }
                // Each AAR gets its own folder named after its file, so "appcompat.aar" goes into
                // aar-res/appcompat.
                Path res = aarRes.resolve(Paths.get(aar).getFileName().toString().replace(".aar", ""));
                if (copyRes(zip, res)) {
                    resDirs.add(res);
                }
                String manifest = read(zip, "AndroidManifest.xml");
                Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                String rTxt = read(zip, "R.txt");
                // read returns "" for a missing entry, so an AAR without a manifest package or
                // with an empty R.txt gets no R class.
                if (pkg.find() && !rTxt.isBlank()) {
                    symbolsByPackage.computeIfAbsent(pkg.group(1), k -> new ArrayList<>())
                            .addAll(Arrays.asList(rTxt.split("\n")));
                }
            }
        }
        inlineMacros(resDirs);

        Path symbols = target.resolve("aapt-symbols");
        Path throwaway = target.resolve("aapt-r");
        Files.createDirectories(symbols);
        Files.createDirectories(throwaway);
        // -m with -J writes a java R that is never used, so it goes into a throwaway folder. Of
        // the several -S folders, the leftmost match wins, so the app's res comes first, and
        // --auto-add-overlay lets the later folders add resources the app lacks.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-F", target.resolve("resources.ap_").toString(), "-J", throwaway.toString(),
                "--output-text-symbols", symbols.toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            aapt.add("-S");
            aapt.add(res.toString());
        }
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        // A nonzero exit aborts the build before any R class or config is written from a stale
        // symbol file.
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Map<String, String> ids = new HashMap<>();
        Map<String, Integer> styleableAttrs = new HashMap<>();
        readPackagedSymbols(symbols.resolve("R.txt"), ids, styleableAttrs);
        Path generated = target.resolve("generated-sources/android-r");
        deleteTree(generated);
        for (Map.Entry<String, List<String>> pkg : symbolsByPackage.entrySet()) {
            writeR(generated, pkg.getKey(), pkg.getValue(), ids, styleableAttrs);
        }

        // Robolectric finds this file on the test class path. android_custom_package names the
        // app's package for the packaged resources.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath()
                + "\nandroid_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_custom_package=com.selnevan.blue_wifi_car\n");
    }

    private static List<String> readPathList(Path file) throws IOException {
        String text = Files.readString(file).trim();
        // An empty list file gives no AARs. Otherwise the paths are split on the platform
        // separator, ":" on Unix.
        return text.isEmpty() ? List.of() : Arrays.asList(text.split(File.pathSeparator));
    }

    private static String read(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return "";
        }
        try (InputStream in = zip.getInputStream(entry)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void unpackJar(InputStream jar, Path into) throws IOException {
        ZipInputStream zip = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            // META-INF entries are skipped, so the manifests and signature files of many jars
            // don't pile up in the class folders. Other same-named files are overwritten by the
            // last jar unpacked.
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                continue;
            }
            Path out = into.resolve(entry.getName());
            Files.createDirectories(out.getParent());
            Files.write(out, zip.readAllBytes());
        }
    }

    /** Copies res/ as aapt 1 can read it; returns whether there was any. */
    private static boolean copyRes(ZipFile zip, Path into) throws IOException {
        boolean any = false;
        for (ZipEntry entry : Collections.list(zip.entries())) {
            String[] parts = entry.getName().split("/");
            if (entry.isDirectory() || parts.length != 3 || !parts[0].equals("res")) {
                continue;
            }
            Matcher api = NEWER_API_DIR.matcher(parts[1]);
            if (api.find() && Integer.parseInt(api.group(1)) > 29) {
                continue;
            }
            byte[] bytes = zip.getInputStream(entry).readAllBytes();
            // Only XML is rewritten. Images and other files are copied byte for byte.
            if (parts[2].endsWith(".xml")) {
                bytes = mendXml(new String(bytes, StandardCharsets.UTF_8), parts[1].startsWith("values"))
                        .getBytes(StandardCharsets.UTF_8);
            }
            Path out = into.resolve(parts[1]).resolve(parts[2]);
            Files.createDirectories(out.getParent());
            Files.write(out, bytes);
            any = true;
        }
        return any;
    }

    private static String mendXml(String xml, boolean values) {
        if (!values) {
            // Forward references to ids that a later view declares.
            return xml.replace("\"@id/", "\"@+id/");
        }
        // In values files: <id name="x"/> becomes <item type="id" name="x"/>. format is stripped
        // from android: attrs in either attribute order. <dimen name="x">50%</dimen> becomes <item
        // type="dimen" name="x">50%</item>. Declarations of android:lStar are dropped.
        return xml
                .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1")
                .replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1")
                .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>")
                .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
    }

    /** aapt 1 knows no macro resources: each @macro/ reference gets the macro's value. */
    private static void inlineMacros(List<Path> resDirs) throws IOException {
        // The trailing \s* lets the removal below take the line break after each macro along with
        // it.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        Map<String, String> macros = new HashMap<>();
        List<Path> files = new ArrayList<>();
        for (Path res : resDirs) {
            try (var walk = Files.walk(res)) {
                walk.filter(p -> p.toString().endsWith(".xml")).forEach(files::add);
            }
        }
        // The first pass gathers macros from all files. A name defined twice keeps its last value.
        for (Path file : files) {
            Matcher m = macro.matcher(Files.readString(file));
            while (m.find()) {
                macros.put(m.group(1), m.group(2));
            }
        }
        if (macros.isEmpty()) {
            return;
        }
        Pattern reference = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        for (Path file : files) {
            String xml = Files.readString(file);
            String mended = macro.matcher(xml).replaceAll("");
            // quoteReplacement makes any $ or \ in a macro's value go in literally rather than as
            // a group reference.
            mended = reference.matcher(mended).replaceAll(r -> Matcher.quoteReplacement(macros.get(r.group(1))));
            // Only files that actually changed are rewritten.
            if (!mended.equals(xml)) {
                Files.writeString(file, mended);
            }
        }
    }

    /**
     * Reads aapt's R.txt: "int type name 0x7f..." into ids, and each styleable member's attribute id
     * (the array entry at the member's index) into styleableAttrs.
     */
    private static void readPackagedSymbols(Path rTxt, Map<String, String> ids, Map<String, Integer> styleableAttrs)
            throws IOException {
        // Holds the values of the most recent int[] line, because each styleable member line
        // follows its array in R.txt. For example, "int[] styleable Foo { 0x01010034, 0x7f040001
        // }" then "int styleable Foo_bar 1" stores Foo_bar as 0x7f040001.
        int[] array = new int[0];
        for (String line : Files.readAllLines(rTxt)) {
            // The limit of 4 keeps an array's whole brace body in f[3], spaces included.
            String[] f = line.split(" ", 4);
            if (f[0].equals("int[]")) {
                String body = f[3].replaceAll("[{}\\s]", "");
                // decode reads the 0x prefix, so the hex entries parse without any handling of
                // their own.
                array = body.isEmpty() ? new int[0]
                        : Arrays.stream(body.split(",")).mapToInt(Integer::decode).toArray();
            } else if (f[1].equals("styleable")) {
                styleableAttrs.put(f[2], array[Integer.parseInt(f[3])]);
            } else {
                // The key is "type name", so "id rocker" maps to its 0x7f id string.
                ids.put(f[1] + " " + f[2], f[3]);
            }
        }
    }

    /**
     * The library's own symbol list with the packaged ids; each styleable array holds its members'
     * attribute ids sorted, and each member's index is its place there.
     */
    private static void writeR(Path generated, String pkg, List<String> lines, Map<String, String> ids,
                               Map<String, Integer> styleableAttrs) throws IOException {
        Map<String, StringBuilder> classes = new TreeMap<>();
        // Insertion order keeps the arrays in the order the library's R.txt lists them.
        Map<String, List<String>> styleables = new LinkedHashMap<>();
        Set<String> seen = new HashSet<>();
        String current = null;
        for (String line : lines) {
            String[] f = line.trim().split(" ", 4);
            // Blank or short lines, and lines already seen from another AAR of the same package,
            // are skipped.
            if (f.length < 4 || !seen.add(line)) {
                continue;
            }
            if (f[0].equals("int[]")) {
                current = f[2];
                styleables.putIfAbsent(current, new ArrayList<>());
            } else if (f[1].equals("styleable")) {
                // A member belongs to the last int[] read, which relies on R.txt listing members
                // right after their array.
                styleables.get(current).add(f[2]);
            } else {
                // A symbol that the packaged table lacks gets 0.
                classes.computeIfAbsent(f[1], k -> new StringBuilder()).append("        public static int ")
                        .append(f[2]).append(" = ").append(ids.getOrDefault(f[1] + " " + f[2], "0")).append(";\n");
            }
        }
        StringBuilder styleable = new StringBuilder();
        for (Map.Entry<String, List<String>> array : styleables.entrySet()) {
            List<String> present = new ArrayList<>();
            for (String member : array.getValue()) {
                if (attrId(member, array.getKey(), styleableAttrs) != null) {
                    present.add(member);
                }
            }
            // Sorted as unsigned 32-bit values, so framework attributes (0x01...) come before app
            // ones (0x7f...). The member indexes below follow that order.
            present.sort(Comparator.comparingLong(m -> attrId(m, array.getKey(), styleableAttrs) & 0xffffffffL));
            StringBuilder values = new StringBuilder();
            for (String member : present) {
                values.append(values.length() == 0 ? "" : ", ")
                        .append(String.format("0x%08x", attrId(member, array.getKey(), styleableAttrs)));
            }
            styleable.append("        public static int[] ").append(array.getKey()).append(" = { ")
                    .append(values).append(" };\n");
            // Every member gets a constant, including those left out of the array. An absent
            // member's indexOf is -1, which becomes 0.
            for (String member : array.getValue()) {
                styleable.append("        public static int ").append(member).append(" = ")
                        .append(Math.max(present.indexOf(member), 0)).append(";\n");
            }
        }
        if (styleable.length() > 0) {
            classes.put("styleable", styleable);
        }
        StringBuilder source = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> type : classes.entrySet()) {
            source.append("    public static final class ").append(type.getKey()).append(" {\n")
                    .append(type.getValue()).append("    }\n");
        }
        Path file = generated.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, source.append("}\n"));
    }

    private static Integer attrId(String member, String array, Map<String, Integer> styleableAttrs) {
        Integer id = styleableAttrs.get(member);
        // The fallback strips the array name and the underscore: member "Foo_android_lStar" of
        // array "Foo" looks up "android_lStar" and gets 0x1010647.
        return id != null ? id : NEWER_FRAMEWORK_ATTRS.get(member.substring(array.length() + 1));
    }

    private static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (var walk = Files.walk(dir)) {
                // Reverse order deletes children before their parent folders. Each delete's result
                // is ignored.
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
