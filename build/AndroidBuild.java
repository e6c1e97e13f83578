/*
 * Prepares Android resources and classes for a plain JVM build. main reads two path lists of AARs
 * and unpacks their jars into the class output dirs, and for compile-scope AARs it also gathers
 * manifests, res dirs and packages. It merges the library manifests into the app manifest and runs
 * aapt to produce R.java sources and a resource apk. swapAttrType then rewrites type ids 0x01 and
 * 0x04 in that apk and in the R files, walking the binary resource table and the compiled XML
 * chunk by chunk. Last, a properties file records the merged manifest and apk. The merged manifest
 * must be written before aapt reads it, and the swap must run after aapt.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Android part of the Maven build, run by exec-maven-plugin in generate-sources:
 * unpacks the AARs that maven-dependency-plugin listed (their classes into target/classes, or
 * target/test-classes for test-only ones), merges the library manifests into the app's, links the
 * resources with aapt v1 into R.java files and resources.ap_, and writes Robolectric's config.
 *
 * Arguments: project dir, build dir, framework-res.apk.
 */
public class AndroidBuild {
    /**
     * Namespace of the android:name attributes that merge reads to tell permissions apart.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * clean removes every attribute in this namespace from copied library elements.
     */
    private static final String TOOLS_NS = "http://schemas.android.com/tools";
    /** Packages whose R class the code uses beside the manifest package's. */
    private static final List<String> CODE_PACKAGES = Arrays.asList("net.zalbeto.android.santa", "net.zalbeto.android.main");
    /** Its R is committed in src/main/java with pinned numbers. */
    private static final String COMMITTED_R = "androidx.cardview";

    /**
     * Arguments, in order: project dir, build dir and framework-res.apk, which aapt links against
     * with -I.
     */
    public static void main(String[] args) throws Exception {
        File project = new File(args[0]);
        File target = new File(args[1]);
        File frameworkRes = new File(args[2]);
        File android = new File(target, "android");

        // Each file holds paths joined by the platform path separator, as readList splits them.
        List<File> compileAars = readList(new File(android, "aars-compile.txt"));
        List<File> testAars = readList(new File(android, "aars-test.txt"));
        // An AAR in both lists is unpacked only into target/classes, so test-classes receives just
        // the test-only ones.
        testAars.removeAll(compileAars);

        List<File> resDirs = new ArrayList<>();
        // LinkedHashSet keeps insertion order and drops a library package that equals one already
        // listed.
        Set<String> packages = new LinkedHashSet<>(CODE_PACKAGES);
        List<Document> libraryManifests = new ArrayList<>();
        unpack(compileAars, new File(android, "aar"), new File(target, "classes"), resDirs, packages, libraryManifests);
        // The nulls tell unpack to skip manifests and resources for test-only AARs.
        unpack(testAars, new File(android, "aar"), new File(target, "test-classes"), null, null, null);

        Document manifest = parse(new File(project, "src/main/AndroidManifest.xml"));
        String appPackage = manifest.getDocumentElement().getAttribute("package");
        // The merge must happen before write, so the file that aapt reads already holds the
        // library entries.
        merge(manifest, libraryManifests, appPackage);
        File mergedManifest = new File(android, "AndroidManifest.xml");
        write(manifest, mergedManifest);

        // aapt already writes R for the manifest package given with -M, so only the other packages
        // go to --extra-packages.
        packages.remove(appPackage);
        // Its R class is committed, so aapt must not write a second one with different numbers.
        packages.remove(COMMITTED_R);
        File rDir = new File(target, "generated-sources/r");
        // Cleared first so R files of packages that left the list do not remain.
        deleteTree(rDir);
        rDir.mkdirs();
        File apk = new File(android, "resources.ap_");
        // -m places each R.java under its package directories in rDir, which swapAttrType later
        // walks. The app's res dir is passed first, followed by one -S per library res dir.
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", mergedManifest.getPath(), "-I", frameworkRes.getPath(),
                "-J", rDir.getPath(), "-F", apk.getPath(), "--extra-packages", String.join(":", packages),
                "-S", new File(project, "src/main/res").getPath()));
        for (File res : resDirs) {
            aapt.add("-S");
            aapt.add(res.getPath());
        }
        // inheritIO sends aapt's output to the build log. Waiting for exit makes sure the apk and
        // R files are complete before they are rewritten.
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // The apk and the R.java files are rewritten together, so the ids in both still agree.
        swapAttrType(apk, rDir);

        File config = new File(target, "test-classes/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        // Absolute paths let the tests find the files from any working directory.
        Files.write(config.toPath(), ("android_merged_manifest=" + mergedManifest.getAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.getAbsolutePath() + "\n"
                + "android_custom_package=" + appPackage + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * aapt v1 only puts attrs at type 0x01, while the committed androidx/cardview/R.java has them at
     * 0x04 (public.xml pins their low bits). Swaps type ids 0x01 and 0x04 in resources.arsc, in
     * every compiled XML of the apk and in the generated R.java files, so those ids resolve.
     */
    private static void swapAttrType(File apk, File rDir) throws Exception {
        // The rewritten entries go to a sibling temp file while the apk is still being read, and
        // the temp file replaces the apk afterwards.
        File swapped = new File(apk.getPath() + ".tmp");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(apk));
             java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(swapped))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Each entry is held whole in memory. The binary resource format is little-endian.
                byte[] data = in.readAllBytes();
                ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (entry.getName().equals("resources.arsc")) {
                    swapTable(buffer);
                } else if (entry.getName().endsWith(".xml") && data.length > 8 && buffer.getShort(0) == 0x0003) {
                    swapXml(buffer);
                }
                // A fresh entry keeps only the name and method; sizes come from the rewritten
                // bytes.
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setMethod(entry.getMethod());
                // ZipOutputStream needs the CRC and both sizes before a STORED entry is written;
                // for deflated entries it computes them while writing.
                if (entry.getMethod() == ZipEntry.STORED) {
                    java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                    crc.update(data);
                    copy.setCrc(crc.getValue());
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(swapped.toPath(), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

        // Matches app ids (package 0x7f) of type 01 or 04 in the R.java text. For example,
        // 0x7f010003 becomes 0x7f040003, and the reverse.
        java.util.regex.Pattern id = java.util.regex.Pattern.compile("0x7f0([14])([0-9a-f]{4})");
        try (java.util.stream.Stream<Path> walk = Files.walk(rDir.toPath())) {
            // Casting the stream to an Iterable lets a plain loop throw the checked IOException
            // from file reads, which a lambda could not.
            for (Path r : (Iterable<Path>) walk.filter(p -> p.toString().endsWith("R.java"))::iterator) {
                String text = new String(Files.readAllBytes(r), StandardCharsets.UTF_8);
                java.util.regex.Matcher m = id.matcher(text);
                StringBuffer result = new StringBuffer();
                while (m.find()) {
                    // The replacement holds no $ or backslash, so appendReplacement inserts it
                    // literally.
                    m.appendReplacement(result, "0x7f0" + (m.group(1).equals("1") ? "4" : "1") + m.group(2));
                }
                m.appendTail(result);
                Files.write(r, result.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Compares package and type, the top 16 bits. 0x7f010005 gives 0x7f040005, 0x7f040005 gives
     * 0x7f010005, and a framework id such as 0x01010000 is returned unchanged.
     */
    private static int swapId(int id) {
        int type = id & 0xffff0000;
        return type == 0x7f010000 ? (id & 0xffff) | 0x7f040000 : type == 0x7f040000 ? (id & 0xffff) | 0x7f010000 : id;
    }

    /** A Res_value at offset: references and attribute references carry an id. */
    private static void swapValue(ByteBuffer b, int offset) {
        // In a Res_value, a 2-byte size and a reserved byte come before the dataType byte at +3;
        // the 4-byte data follows at +4.
        int dataType = b.get(offset + 3) & 0xff;
        // 0x01 is a reference, 0x02 an attribute and 0x07/0x08 their dynamic forms. Other types
        // hold no id.
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            b.putInt(offset + 4, swapId(b.getInt(offset + 4)));
        }
    }

    private static void swapTable(ByteBuffer b) {
        // Starts after the table header and steps through the top-level chunks by their size
        // field; only package chunks (0x0200) contain types.
        int position = b.getShort(2) & 0xffff;
        while (position < b.limit()) {
            int type = b.getShort(position) & 0xffff;
            if (type == 0x0200) {
                swapPackage(b, position);
            }
            position += b.getInt(position + 4);
        }
    }

    private static void swapPackage(ByteBuffer b, int start) {
        // The type names: string 0 ("attr") and string 3 ("anim") trade places.
        int typeStrings = start + b.getInt(start + 8 + 4 + 256);
        // The string offset array follows the pool header, and entry 3 sits at +12 because each
        // offset is 4 bytes. Type id n is named by string n-1, so swapping entries 0 and 3 keeps
        // the names matched to the swapped ids 1 and 4.
        int offsets = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
        int first = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 12));
        b.putInt(offsets + 12, first);

        int end = start + b.getInt(start + 4);
        // Child chunks start after the package header and run up to start plus the package size.
        int position = start + (b.getShort(start + 2) & 0xffff);
        while (position < end) {
            int type = b.getShort(position) & 0xffff;
            int size = b.getInt(position + 4);
            // typeSpec (0x0202) and type (0x0201) chunks both store the type id at byte 8.
            if (type == 0x0202 || type == 0x0201) {
                int typeId = b.get(position + 8) & 0xff;
                b.put(position + 8, (byte) (typeId == 1 ? 4 : typeId == 4 ? 1 : typeId));
            }
            // Only type chunks contain entries with values.
            if (type == 0x0201) {
                swapEntries(b, position);
            }
            position += size;
        }
    }

    private static void swapEntries(ByteBuffer b, int chunk) {
        // The offset array starts right after the header; entryCount is at +12 and entriesStart at
        // +16, relative to the chunk.
        int headerSize = b.getShort(chunk + 2) & 0xffff;
        int entryCount = b.getInt(chunk + 12);
        int entriesStart = chunk + b.getInt(chunk + 16);
        for (int i = 0; i < entryCount; i++) {
            int offset = b.getInt(chunk + headerSize + 4 * i);
            // -1 marks a resource that has no entry in this configuration.
            if (offset == -1) {
                continue;
            }
            int entry = entriesStart + offset;
            int entrySize = b.getShort(entry) & 0xffff;
            // Flag bit 0x0001 marks a complex (map) entry. A simple entry has a single Res_value
            // right after its header.
            if ((b.getShort(entry + 2) & 0x0001) == 0) {
                swapValue(b, entry + entrySize);
                continue;
            }
            // In a map entry, the parent id is at +8 and the item count at +12. Each 12-byte item
            // is a 4-byte name id followed by a Res_value, and both may name an app attr, as in a
            // style item keyed by one.
            b.putInt(entry + 8, swapId(b.getInt(entry + 8)));
            int count = b.getInt(entry + 12);
            for (int j = 0; j < count; j++) {
                int map = entry + entrySize + 12 * j;
                b.putInt(map, swapId(b.getInt(map)));
                swapValue(b, map + 4);
            }
        }
    }

    private static void swapXml(ByteBuffer b) {
        // Starts after the XML file header and walks its chunks by size.
        int position = b.getShort(2) & 0xffff;
        while (position < b.limit()) {
            int type = b.getShort(position) & 0xffff;
            int headerSize = b.getShort(position + 2) & 0xffff;
            int size = b.getInt(position + 4);
            // In the resource map, each 4-byte word is the attr id of one pool string, so every
            // word is swapped.
            if (type == 0x0180) {
                for (int i = position + headerSize; i < position + size; i += 4) {
                    b.putInt(i, swapId(b.getInt(i)));
                }
            } else if (type == 0x0102) {
                // Attribute offsets are relative to the start-element extension. Within each
                // attribute, the typed value follows ns, name and rawValue at +12.
                int ext = position + headerSize;
                int attributeStart = b.getShort(ext + 8) & 0xffff;
                int attributeSize = b.getShort(ext + 10) & 0xffff;
                int attributeCount = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attributeCount; i++) {
                    swapValue(b, ext + attributeStart + i * attributeSize + 12);
                }
            } else if (type == 0x0104) {
                // In a CDATA chunk, the typed value follows a 4-byte data string reference.
                swapValue(b, position + headerSize + 4);
            }
            position += size;
        }
    }

    private static List<File> readList(File file) throws IOException {
        List<File> files = new ArrayList<>();
        // Trimming drops a trailing newline, and empty pieces are skipped, so an empty file gives
        // an empty list.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        for (String path : text.split(File.pathSeparator)) {
            if (!path.isEmpty()) {
                files.add(new File(path));
            }
        }
        return files;
    }

    private static void unpack(List<File> aars, File aarDir, File classes, List<File> resDirs, Set<String> packages,
                               List<Document> manifests) throws Exception {
        for (File aar : aars) {
            // Each AAR is extracted into a dir named after its file without .aar. A dir that
            // already exists is reused without extracting again.
            File dir = new File(aarDir, aar.getName().replaceAll("\\.aar$", ""));
            if (!dir.isDirectory()) {
                unzip(new FileInputStream(aar), dir, null);
            }
            List<File> jars = new ArrayList<>();
            jars.add(new File(dir, "classes.jar"));
            // listFiles returns null when libs does not exist.
            File[] libs = new File(dir, "libs").listFiles((d, name) -> name.endsWith(".jar"));
            if (libs != null) {
                jars.addAll(Arrays.asList(libs));
            }
            for (File jar : jars) {
                if (jar.isFile()) {
                    // META-INF entries are skipped so jar manifests and signatures stay out of the
                    // class output. Jars are extracted in order, and a later file overwrites one
                    // with the same name.
                    unzip(new FileInputStream(jar), classes, "META-INF/");
                }
            }
            if (manifests == null) {
                continue;
            }
            // Every compile AAR must contain AndroidManifest.xml, or parsing throws.
            Document manifest = parse(new File(dir, "AndroidManifest.xml"));
            manifests.add(manifest);
            File res = new File(dir, "res");
            String[] children = res.list();
            // Only AARs with a non-empty res dir get a -S argument and an R package.
            if (children != null && children.length > 0) {
                resDirs.add(res);
                packages.add(manifest.getDocumentElement().getAttribute("package"));
            }
        }
    }

    /** Extracts a zip stream into dir; entries starting with skipPrefix are left out. */
    private static void unzip(InputStream in, File dir, String skipPrefix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (skipPrefix != null && entry.getName().startsWith(skipPrefix)) {
                    continue;
                }
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created because entries may come without their directory entries.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    zip.transferTo(os);
                }
            }
        }
    }

    /** Adds each library's permissions and application children to the app manifest. */
    private static void merge(Document manifest, List<Document> libraries, String appPackage) {
        Element root = manifest.getDocumentElement();
        // The first application element of the app manifest receives the library children.
        Element application = (Element) root.getElementsByTagName("application").item(0);
        Set<String> permissions = new LinkedHashSet<>();
        // Seeded with the app's own permission names, so a library duplicate of one is skipped.
        NodeList own = root.getElementsByTagName("uses-permission");
        for (int i = 0; i < own.getLength(); i++) {
            permissions.add(((Element) own.item(i)).getAttributeNS(ANDROID_NS, "name"));
        }
        for (Document library : libraries) {
            Element libraryRoot = library.getDocumentElement();
            String libraryPackage = libraryRoot.getAttribute("package");
            for (Node node = libraryRoot.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (!(node instanceof Element)) {
                    continue;
                }
                Element element = (Element) node;
                if (element.getTagName().equals("uses-permission")
                        && permissions.add(element.getAttributeNS(ANDROID_NS, "name"))) {
                    root.insertBefore(copy(manifest, element, appPackage, libraryPackage), application);
                } else if (element.getTagName().equals("application")) {
                    // Application children are appended in library order without any duplicate
                    // check.
                    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                        if (child instanceof Element) {
                            application.appendChild(copy(manifest, (Element) child, appPackage, libraryPackage));
                        }
                    }
                }
            }
        }
    }

    private static Node copy(Document target, Element element, String appPackage, String libraryPackage) {
        // Deep import copies the element into the app document so it can be inserted there; the
        // library DOM stays as it is.
        Element copy = (Element) target.importNode(element, true);
        clean(copy, appPackage, libraryPackage);
        return copy;
    }

    /** Drops tools: attributes, fills ${applicationId} and makes relative class names absolute. */
    private static void clean(Element element, String appPackage, String libraryPackage) {
        NamedNodeMap attributes = element.getAttributes();
        // The loop runs backwards because removing an attribute shifts the later indexes of the
        // live NamedNodeMap.
        for (int i = attributes.getLength() - 1; i >= 0; i--) {
            Attr attr = (Attr) attributes.item(i);
            if (TOOLS_NS.equals(attr.getNamespaceURI()) || "xmlns:tools".equals(attr.getName())) {
                element.removeAttributeNode(attr);
                continue;
            }
            String value = attr.getValue().replace("${applicationId}", appPackage);
            // Applies to any attribute whose local name is name. For example, android:name=".Foo"
            // in library com.x becomes com.x.Foo.
            if ("name".equals(attr.getLocalName()) && value.startsWith(".")) {
                value = libraryPackage + value;
            }
            attr.setValue(value);
        }
        // Recurses so nested elements are cleaned the same way.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                clean((Element) child, appPackage, libraryPackage);
            }
        }
    }

    private static Document parse(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getAttributeNS, getNamespaceURI and getLocalName find
        // nothing, so the android: and tools: handling would miss.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(file);
    }

    private static void write(Document document, File file) throws Exception {
        file.getParentFile().mkdirs();
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(document), new StreamResult(file));
    }

    private static void deleteTree(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        try (java.util.stream.Stream<Path> walk = Files.walk(file.toPath())) {
            // Reverse order puts each path's children before the path itself, so directories are
            // empty when deleted; a failed delete is ignored.
            walk.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
