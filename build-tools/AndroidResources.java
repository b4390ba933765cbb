import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android part of the Maven build, run as a single-file program in generate-sources:
 *
 *   java build-tools/AndroidResources.java MAIN_AARS_FILE TEST_AARS_FILE
 *
 * MAIN_AARS_FILE / TEST_AARS_FILE: ':'-separated paths of the compile+runtime AARs (POM order,
 * dependents before their dependencies) and of all test-scope AARs (written by
 * dependency:build-classpath). Run in the project base dir. It
 *  1. unpacks every AAR to target/aar/NAME/ and extracts its classes.jar and libs/*.jar into
 *     target/classes (test-only AARs: into target/test-classes), so they are on javac's and
 *     surefire's class paths;
 *  2. rewrites the unpacked library res dirs (never src/) so that Debian's aapt (aapt1), linking
 *     against framework-res.apk of API 29, accepts them: aapt2-only syntax is translated, and
 *     styleable entries for framework attrs API 29 lacks get an unset placeholder attr;
 *  3. runs aapt package: target/resources.ap_ (resources and assets, loaded by Robolectric) and the app's R.java,
 *     holding every library resource too (non-namespaced, like Gradle);
 *  4. writes an R class for every library package: the symbols of the library's own R.txt with
 *     the values of the app's table (what Gradle does).
 */
public class AndroidResources {
  static final String FRAMEWORK = System.getenv().getOrDefault(
      "ANDROID_FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk");
  /** API level of framework-res.apk: resource dirs qualified for newer APIs are skipped. */
  static final int MAX_RES = 29;
  static final Path T = Paths.get("target");

  public static void main(String[] args) throws Exception {
    List<Path> main = readList(args[0]);
    List<Path> test = readList(args[1]);
    Path aarDir = T.resolve("aar");
    Path rDir = T.resolve("generated-sources/r");
    deleteTree(aarDir);
    deleteTree(rDir);
    Files.createDirectories(rDir);

    // 1. unpack
    List<Path> resDirs = new ArrayList<>();
    Map<String, List<Path>> rTxtByPkg = new TreeMap<>(); // a package may come from several AARs
    for (Path aar : main) {
      Path d = unpack(aar, aarDir, T.resolve("classes"));
      Path manifest = d.resolve("AndroidManifest.xml");
      if (Files.exists(manifest)) {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (m.find()) rTxtByPkg.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(d.resolve("R.txt"));
      }
      Path res = d.resolve("res");
      if (Files.isDirectory(res)) {
        try (Stream<Path> s = Files.list(res)) {
          if (s.findAny().isPresent()) resDirs.add(res);
        }
      }
    }
    for (Path aar : test)
      if (!main.contains(aar)) unpack(aar, aarDir, T.resolve("test-classes"));

    // 2. filter
    new ResFilter(frameworkAttrs()).run(resDirs);

    // 3. aapt
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "--max-res-version", String.valueOf(MAX_RES),
        "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-S", "src/main/res", "-A", "src/main/assets"));
    for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
    cmd.addAll(List.of("-J", rDir.toString(), "--output-text-symbols", aarDir.toString(),
        "-F", T.resolve("resources.ap_").toString()));
    System.out.println("aapt: " + resDirs.size() + " library res dirs");
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

    // 4. library R classes
    writeLibraryRClasses(aarDir.resolve("R.txt"), rDir, rTxtByPkg);
  }

  static List<Path> readList(String file) throws IOException {
    return Arrays.stream(Files.readString(Paths.get(file)).trim().split(File.pathSeparator))
        .filter(s -> !s.isEmpty()).map(Paths::get).collect(Collectors.toList());
  }

  /** Unpacks aar into aarDir/NAME; its classes.jar and libs/*.jar go into classesDest. */
  static Path unpack(Path aar, Path aarDir, Path classesDest) throws IOException {
    String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
    Path d = aarDir.resolve(name);
    try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        if (e.isDirectory()) continue;
        byte[] data = zin.readAllBytes();
        write(d, e.getName(), data);
        if (e.getName().equals("classes.jar")
            || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar"))) {
          try (ZipInputStream jin = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry c; (c = jin.getNextEntry()) != null; )
              if (!c.isDirectory() && !c.getName().equals("META-INF/MANIFEST.MF"))
                write(classesDest, c.getName(), jin.readAllBytes());
          }
        }
      }
    }
    return d;
  }

  static void write(Path root, String entry, byte[] data) throws IOException {
    Path f = root.resolve(entry).normalize();
    if (!f.startsWith(root)) throw new IOException("bad zip entry " + entry);
    Files.createDirectories(f.getParent());
    Files.write(f, data);
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }

  /** Public attrs of the framework-res.apk that aapt links against. */
  static Set<String> frameworkAttrs() throws Exception {
    Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK)
        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
    Pattern spec = Pattern.compile("^\\s*spec resource 0x\\w+ android:attr/(\\w+): flags=0x40000000$");
    Set<String> attrs = new HashSet<>();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String l; (l = r.readLine()) != null; ) {
        Matcher m = spec.matcher(l);
        if (m.find()) attrs.add(m.group(1));
      }
    }
    if (p.waitFor() != 0 || attrs.isEmpty()) throw new IllegalStateException("aapt dump failed");
    return attrs;
  }

  /** R class per library package: its own R.txt symbols, valued from the app's R.txt. */
  static void writeLibraryRClasses(Path appRTxt, Path out, Map<String, List<Path>> rTxtByPkg)
      throws IOException {
    Map<String, String[]> app = new HashMap<>(); // "type name" -> {"int" | "int[]", value}
    for (String l : Files.readAllLines(appRTxt)) {
      String[] p = l.split(" ", 4); // int attr name 0x7f010000 | int[] styleable Name { .. }
      if (p.length == 4) app.put(p[1] + " " + p[2], new String[] {p[0], p[3]});
    }
    int missing = 0;
    for (Map.Entry<String, List<Path>> lib : rTxtByPkg.entrySet()) {
      Map<String, StringBuilder> types = new TreeMap<>();
      Set<String> done = new HashSet<>();
      for (Path rTxt : lib.getValue()) {
        if (!Files.exists(rTxt)) continue;
        for (String l : Files.readAllLines(rTxt)) {
          String[] p = l.split(" ", 4);
          if (p.length < 4 || !done.add(p[1] + " " + p[2])) continue;
          String[] v = app.get(p[1] + " " + p[2]);
          if (v == null) { missing++; continue; } // defined only in skipped dirs (-v31...) or stale
          types.computeIfAbsent(p[1], k -> new StringBuilder()).append("    public static final ")
              .append(v[0]).append(' ').append(p[2]).append(" = ").append(v[1]).append(";\n");
        }
      }
      StringBuilder src = new StringBuilder("/* Generated by build-tools/AndroidResources.java */\n")
          .append("package ").append(lib.getKey()).append(";\n\npublic final class R {\n");
      types.forEach((type, fields) -> src.append("  public static final class ").append(type)
          .append(" {\n").append(fields).append("  }\n"));
      src.append("}\n");
      Path f = out.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, src, StandardCharsets.UTF_8);
    }
    System.out.println("AndroidResources: R classes for " + rTxtByPkg.size() + " library packages; "
        + missing + " R.txt symbols are not in the app's table and were left out");
  }

  /** In-place rewrites of unpacked library res dirs, for aapt1 + framework API 29. */
  static class ResFilter {
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    final Set<String> androidAttrs;
    final Map<String, String> macros = new HashMap<>();
    final Set<String> placeholders = new HashSet<>();
    final Map<String, Integer> counts = new TreeMap<>();
    final DocumentBuilder db;

    ResFilter(Set<String> androidAttrs) throws ParserConfigurationException {
      this.androidAttrs = androidAttrs;
      db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    void count(String what) { counts.merge(what, 1, Integer::sum); }

    void run(List<Path> resDirs) throws Exception {
      List<Path> xmls = new ArrayList<>();
      for (Path res : resDirs)
        try (Stream<Path> s = Files.walk(res)) {
          s.filter(p -> p.toString().endsWith(".xml") && !tooNew(p.getParent())).forEach(xmls::add);
        }
      // <macro> (aapt2 only): compile-time text substitution; collect all definitions first
      for (Path f : xmls)
        if (isValues(f)) {
          NodeList ms = db.parse(f.toFile()).getElementsByTagName("macro");
          for (int i = 0; i < ms.getLength(); i++) {
            Element m = (Element) ms.item(i);
            macros.putIfAbsent(m.getAttribute("name"), m.getTextContent().trim());
          }
        }
      for (Path f : xmls) {
        String text = Files.readString(f, StandardCharsets.UTF_8);
        String orig = text;
        if (text.contains("@macro/")) {
          text = expandMacros(text);
          count("files with @macro/ references expanded");
        }
        if (isValues(f)) {
          Document d = db.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
          if (fixValues(d, f)) text = serialize(d);
        } else if (text.contains("=\"@id/")) {
          // aapt1 does not resolve a reference to an id that a later @+id in the file creates
          text = text.replace("=\"@id/", "=\"@+id/");
          count("files with @id/ -> @+id/");
        }
        if (!text.equals(orig)) Files.writeString(f, text, StandardCharsets.UTF_8);
      }
      counts.forEach((k, v) -> System.out.println("AndroidResources: " + v + " x " + k));
    }

    static boolean isValues(Path f) {
      return f.getParent().getFileName().toString().startsWith("values");
    }

    /** Dirs aapt skips anyway (--max-res-version): values-v31, color-v31, values-v34, ... */
    static boolean tooNew(Path dir) {
      Matcher m = Pattern.compile("-v(\\d+)$").matcher(dir.getFileName().toString());
      return m.find() && Integer.parseInt(m.group(1)) > MAX_RES;
    }

    String expandMacros(String text) {
      for (int depth = 0; depth < 10 && text.contains("@macro/"); depth++) {
        Matcher m = MACRO_REF.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
          String v = macros.get(m.group(1));
          if (v == null) throw new IllegalStateException("undefined macro " + m.group(1));
          m.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        m.appendTail(sb);
        text = sb.toString();
      }
      return text;
    }

    boolean fixValues(Document d, Path f) {
      boolean changed = false;
      Element root = d.getDocumentElement();
      for (Element e : children(root)) {
        switch (e.getTagName()) {
          case "macro": // expanded everywhere already
            root.removeChild(e);
            count("<macro> definitions removed after expansion");
            changed = true;
            break;
          case "id": // aapt2 shorthand
            root.replaceChild(item(d, "id", e.getAttribute("name"), null), e);
            count("<id name=x/> -> <item type=\"id\" name=x/>");
            changed = true;
            break;
          case "dimen": // aapt1 takes fractions (30%) only as <item type="dimen">
            if (e.getTextContent().trim().endsWith("%")) {
              root.replaceChild(item(d, "dimen", e.getAttribute("name"), e.getTextContent().trim()), e);
              count("<dimen>N%</dimen> -> <item type=\"dimen\">N%</item>");
              changed = true;
            }
            break;
          case "declare-styleable":
            for (Element a : children(e)) {
              String n = a.getAttribute("name");
              if (!a.getTagName().equals("attr") || !n.startsWith("android:")) continue;
              if (!androidAttrs.contains(n.substring(8))) {
                // framework attr newer than API 29 (android:lStar). Library code still reads
                // R.styleable.<Styleable>_android_<attr>: keep that field, backed by a local attr
                // named android_<attr> that nothing sets (so hasValue() is false).
                String local = "android_" + n.substring(8);
                a.setAttribute("name", local);
                if (placeholders.add(local)) {
                  Element decl = d.createElement("attr");
                  decl.setAttribute("name", local);
                  decl.setAttribute("format", "float|integer|boolean|reference|color|dimension|string");
                  root.insertBefore(decl, e);
                }
                System.out.println("AndroidResources: " + f.getParent().getParent().getParent()
                    .getFileName() + ": styleable " + e.getAttribute("name") + ": " + n
                    + " (not in API " + MAX_RES + ") -> unset placeholder attr " + local);
                changed = true;
              } else if (a.hasAttribute("format") || a.hasChildNodes()) {
                a.removeAttribute("format"); // aapt1: a framework attr can't be redefined
                while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
                count("format stripped from styleable android:attr");
                changed = true;
              }
            }
            break;
          default:
        }
      }
      return changed;
    }

    static Element item(Document d, String type, String name, String value) {
      Element item = d.createElement("item");
      item.setAttribute("type", type);
      item.setAttribute("name", name);
      if (value != null) item.setTextContent(value);
      return item;
    }

    static List<Element> children(Element e) {
      List<Element> out = new ArrayList<>();
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
        if (n instanceof Element) out.add((Element) n);
      return out;
    }

    static String serialize(Document d) throws TransformerException {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      StringWriter w = new StringWriter();
      t.transform(new DOMSource(d), new StreamResult(w));
      return w.toString();
    }
  }
}
