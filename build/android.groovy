// Android glue for a plain Maven build; gmavenplus runs it in the initialize phase, after
// Maven has resolved the dependencies (test scope). It
//  1. unpacks every AAR dependency under target/aar/ and puts its classes.jar (and libs/*.jar)
//     on Maven's class paths, by pointing the resolved artifact at classes.jar and giving it
//     a handler that is "added to classpath" (Maven puts no AAR on a class path by itself);
//  2. compiles src/main/res plus the AARs' res/ with Debian's aapt against framework-res.apk
//     into target/android/resources.ap_ and the app's R.java; writes an R class for every
//     AAR package from the AAR's R.txt with the ids aapt assigned (like the Android plugin);
//  3. writes com/android/tools/test_config.properties (a generated test resource) that tells
//     Robolectric where the manifest and the compiled resources are.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def props = project.properties
def frameworkRes = new File(props['android.frameworkRes'] ?: '/usr/share/android-framework-res/framework-res.apk')
def aapt = props['android.aapt'] ?: 'aapt'
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appPackage = (manifest.text =~ /package="([^"]+)"/)[0][1]
def outDir = new File(target, 'android')
def rMain = new File(target, 'generated-sources/android-r')
def rTest = new File(target, 'generated-test-sources/android-r')
def testRes = new File(target, 'generated-test-resources/android')

// ---- 0. sources: src/main/java less the files listed in build/excluded.txt, plus stubs/ -----
// The files stay where they are; the build compiles a tree of links to the kept ones.
def javaDir = new File(base, 'src/main/java')
def kept = new File(target, 'kept-sources')
def excluded = new File(base, 'build/excluded.txt').readLines()*.trim().findAll { it && !it.startsWith('#') }
        .collect { it.split(/\s+/)[0] }
def isExcluded = { String rel -> excluded.any { rel == it || (it.endsWith('/') && rel.startsWith(it)) } }
kept.deleteDir()
kept.mkdirs()
int keptCount = 0
javaDir.eachFileRecurse { f ->
    def rel = javaDir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/' as char)
    if (f.isFile() && !isExcluded(rel)) {
        def link = new File(kept, rel)
        link.parentFile.mkdirs()
        java.nio.file.Files.createSymbolicLink(link.toPath(), f.toPath())
        keptCount++
    }
}
def unknown = excluded.findAll { !new File(javaDir, it).exists() }
if (unknown) throw new IllegalStateException("build/excluded.txt names what src/main/java does not hold: ${unknown}")
log.info("android: ${keptCount} source files kept, ${excluded.size()} exclusions")
project.compileSourceRoots.remove(javaDir.path)
project.addCompileSourceRoot(kept.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)
['src/test/kotlin'].each { project.addTestCompileSourceRoot(new File(base, it).path) }
project.addCompileSourceRoot(rMain.path)
project.addTestCompileSourceRoot(rTest.path)

// ---- 1. AARs onto the class path -------------------------------------------------------
def onClasspath = new DefaultArtifactHandler('jar')
onClasspath.addedToClasspath = true
onClasspath.language = 'java'
onClasspath.extension = 'jar'

def libs = []
def extra = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}/${a.artifactId}-${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.lastModified() < a.file.lastModified()) {
        dir.deleteDir()
        dir.mkdirs()
        new ZipFile(a.file).withCloseable { z ->
            z.entries().each { e ->
                if (e.directory || e.name.startsWith('jni/') || e.name.contains('..')) return
                def f = new File(dir, e.name)
                f.parentFile.mkdirs()
                z.getInputStream(e).withCloseable { ins -> f.withOutputStream { it << ins } }
            }
        }
        // Debian's aapt (v1, Android 10) cannot read some things newer tools write:
        // <id name="x"/>, the API 31 attribute android:lStar, a format given to a framework
        // attribute, a dimen given as a fraction, and a layout naming an id (@id/x) before the line
        // that declares it.
        def res = new File(dir, 'res')
        // Folders for API 30 and later name framework resources that API 29's framework lacks.
        res.listFiles()?.findAll { it.name =~ /-v(3\d|[4-9]\d)(-|$)/ }?.each { it.deleteDir() }
        if (res.isDirectory()) {
            res.eachFileRecurse { f ->
                if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                    def t = f.getText('UTF-8')
                    def n = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
                             .replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')
                             .replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"/, '<attr name="$1"')
                             .replaceAll(/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
                    if (n != t) f.setText(n, 'UTF-8')
                } else if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('layout')) {
                    def t = f.getText('UTF-8')
                    def n = t.replaceAll(/"@id\//, '"@+id/')
                    if (n != t) f.setText(n, 'UTF-8')
                }
            }
        }
        stamp.text = ''
    }
    def classes = new File(dir, 'classes.jar')
    a.file = classes.exists() ? classes : dir
    a.artifactHandler = onClasspath
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.eachWithIndex { j, i ->
        def x = new DefaultArtifact(a.groupId, a.artifactId, a.version, a.scope, 'jar', "libs${i}", onClasspath)
        x.file = j
        extra << x
    }
    def m = new File(dir, 'AndroidManifest.xml')
    def pkg = m.exists() ? ((m.text =~ /package="([^"]+)"/) ? (m.text =~ /package="([^"]+)"/)[0][1] : null) : null
    libs << [pkg: pkg, dir: dir, test: a.scope == 'test', name: "${a.groupId}:${a.artifactId}"]
}
project.artifacts.addAll(extra)
log.info("android: ${libs.size()} AARs on the class path")

// ---- 2. resources with aapt ------------------------------------------------------------
def resDirs = [new File(base, 'src/main/res')] + libs.collect { new File(it.dir, 'res') }.findAll { it.isDirectory() && it.list().length > 0 }
def apk = new File(outDir, 'resources.ap_')
def assets = new File(base, 'src/main/assets')
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', frameworkRes.path, '-J', rMain.path, '-F', apk.path,
           '--output-text-symbols', outDir.path,
           // the SDK's paywall code reads its resources through its own R (same ids)
           '--extra-packages', 'com.telriro.premiumhelper']
resDirs.each { cmd += ['-S', it.path] }
if (assets.isDirectory()) cmd += ['-A', assets.path]
def inputs = [manifest] + [resDirs, assets.isDirectory() ? [assets] : []].flatten().collectMany { d -> def l = []; d.eachFileRecurse { l << it }; l }
def cmdFile = new File(outDir, 'aapt.cmd')
if (!apk.exists() || apk.lastModified() < inputs*.lastModified().max() || !cmdFile.exists() || cmdFile.text != cmd.join('\n')) {
    if (!frameworkRes.exists()) throw new IllegalStateException("missing ${frameworkRes}: apt-get install aapt android-framework-res")
    outDir.mkdirs()
    rMain.deleteDir(); rMain.mkdirs()
    def p = cmd.execute()
    def err = new StringBuilder()
    p.consumeProcessOutput(err, err)
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed:\n${err}")

    // R classes of the libraries: the AAR's R.txt names its symbols, the merged R.txt the ids.
    def merged = [:]
    new File(outDir, 'R.txt').eachLine { l ->
        def t = l.split(' ', 4)
        if (t.length == 4) merged["${t[1]} ${t[2]}"] = t[3]
    }
    rTest.deleteDir(); rTest.mkdirs()
    def missing = []
    libs.findAll { it.pkg && it.pkg != appPackage && new File(it.dir, 'R.txt').exists() }
        .groupBy { it.pkg }.each { pkg, ls ->
            def byType = new TreeMap<String, TreeMap<String, String>>()
            ls.each { lib ->
                new File(lib.dir, 'R.txt').eachLine { l ->
                    def t = l.split(' ', 4)
                    if (t.length < 4) return
                    def (kind, type, name) = [t[0], t[1], t[2]]
                    def v = merged["${type} ${name}"]
                    if (v == null && type == 'styleable' && kind == 'int' && name.contains('_android_')) {
                        v = merged["styleable ${name.replace('_android_', '_')}"]   // android:lStar -> lStar
                    }
                    if (v == null) { missing << "${pkg}.R.${type}.${name}"; v = kind == 'int' ? '0' : '{ }' }
                    byType.computeIfAbsent(type) { new TreeMap() }[name] = kind == 'int' ? "int ${name} = ${v}" : "int[] ${name} = ${v}"
                }
            }
            def src = new StringBuilder("package ${pkg};\n\npublic final class R {\n  private R() {}\n")
            byType.each { type, fields ->
                src << "  public static final class ${type} {\n    private ${type}() {}\n"
                fields.values().each { src << "    public static final ${it};\n" }
                src << '  }\n'
            }
            src << '}\n'
            def dest = new File(ls.every { it.test } ? rTest : rMain, pkg.replace('.', '/') + '/R.java')
            dest.parentFile.mkdirs()
            dest.setText(src.toString(), 'UTF-8')
        }
    if (missing) log.warn("android: ${missing.size()} library R symbols have no resource (set to 0): ${missing.take(20)}")
    cmdFile.text = cmd.join('\n')
    log.info("android: aapt compiled ${resDirs.size()} res dirs into ${apk}")
}

// ---- 3. where Robolectric finds them ---------------------------------------------------
def cfg = new File(testRes, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def cfgProps = new Properties()
cfgProps['android_merged_manifest'] = manifest.absolutePath
cfgProps['android_resource_apk'] = apk.absolutePath
cfgProps['android_merged_assets'] = new File(base, 'src/main/assets').absolutePath
cfgProps['android_custom_package'] = appPackage
def w = new StringWriter()
cfgProps.store(w, null)
def text = w.toString().readLines().findAll { !it.startsWith('#') }.sort().join('\n') + '\n'
if (!cfg.exists() || cfg.text != text) cfg.text = text
project.addTestResource(new Resource(directory: testRes.path))
