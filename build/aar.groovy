// Android steps Maven lacks, run by gmavenplus in generate-sources (see pom.xml):
// 1. unpack every resolved AAR under target/aars (jetifying the android.support ones, mending res for aapt v1)
//    and point its artifact at classes.jar, so kotlinc, kapt, javac and surefire get it on their class paths;
// 2. one aapt (v1) run: app R.java + target/resources.ap_ (+ R.txt);
// 3. each library's R class from its R.txt with the app's ids (non-final), compiled into target/classes;
// 4. com/android/tools/test_config.properties for Robolectric.
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.plugin.MojoExecutionException
import java.util.zip.ZipFile
import javax.tools.ToolProvider

def fail = { String m -> throw new MojoExecutionException(m) }
def prop = { String k -> session.userProperties.getProperty(k) ?: project.properties.getProperty(k) }
File target = new File(project.build.directory), aars = new File(target, 'aars')
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true; jarHandler.language = 'java'; jarHandler.extension = 'jar'
def jetifyIds = prop('jetify').split(',')*.trim()

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory && !it.name.startsWith('jni/') }.each { e ->
            File f = new File(dir, e.name); f.parentFile.mkdirs()
            z.getInputStream(e).withCloseable { f.bytes = it.bytes }
        }
    }
}
// aapt v1 refuses what aapt2 took: "@id/x" not yet declared, format on android: attrs, <id name=.../>
def mendRes = { File res ->
    res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (!f.name.endsWith('.xml')) return
        String t = f.getText('UTF-8'), n = t
        if (f.parentFile.name.startsWith('values')) {
            n = n.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            n = n.replaceAll(/<attr\b[^>]*>/) { String tag -> tag.contains('name="android:') ? tag.replaceAll(/\s+format="[^"]*"/, '') : tag }
        } else n = n.replaceAll(/="@id\//, '="@+id/')
        if (n != t) f.setText(n, 'UTF-8')
    }
}

// 1. AARs
def aarArts = project.artifacts.findAll { it.type == 'aar' }
def todo = aarArts.findAll { !new File(aars, "${it.groupId}-${it.artifactId}-${it.version}/.ok").exists() }
def jet = todo.findAll { a -> jetifyIds.any { "${a.groupId}:${a.artifactId}".startsWith(it) } }
Map<String, File> jetified = [:]
if (jet) {
    def proc = Processor.@Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null)
    new File(aars, 'jetified').mkdirs()
    def maps = jet.collect { a ->
        File out = new File(aars, "jetified/${a.artifactId}-${a.version}.aar"); jetified[a.id] = out
        new FileMapping(a.file, out)
    } as Set
    proc.transform2(maps, true, false)
}
List<File> libDirs = []
aarArts.each { a ->
    File dir = new File(aars, "${a.groupId}-${a.artifactId}-${a.version}")
    if (a in todo) {
        dir.deleteDir(); unzip(jetified[a.id] ?: a.file, dir)
        if (new File(dir, 'res').isDirectory()) mendRes(new File(dir, 'res'))
        File cj = new File(dir, 'classes.jar')
        if (!cj.exists()) new java.util.zip.ZipOutputStream(new FileOutputStream(cj)).close()
        new File(dir, '.ok').text = ''
    }
    a.file = new File(dir, 'classes.jar'); a.artifactHandler = jarHandler
    if (a.scope != 'test') libDirs << dir
}

// 2. aapt: app R.java and resources.ap_
File manifest = new File(prop('android.manifest')), res = new File(prop('android.res')), assets = new File(prop('android.assets'))
File genR = new File(target, 'generated-sources/r'), aaptDir = new File(target, 'aapt'), apk = new File(target, 'resources.ap_')
project.addCompileSourceRoot(genR.path)
File stubs = new File(prop('src.stubs'))
if (stubs.isDirectory()) project.addCompileSourceRoot(stubs.path)
def resDirs = [res] + libDirs.collect { new File(it, 'res') }.findAll { it.isDirectory() }
long newest = manifest.lastModified()
[res, assets].findAll { it.isDirectory() }.each { d -> d.eachFileRecurse { newest = Math.max(newest, it.lastModified()) } }
String stamp = "$newest ${resDirs*.path.join(' ')} ${assets.isDirectory()}"
File stampFile = new File(aaptDir, 'stamp')
boolean relink = !apk.exists() || !stampFile.exists() || stampFile.text != stamp
if (relink) {
    genR.deleteDir(); genR.mkdirs(); aaptDir.mkdirs()
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest.path,
               '-I', prop('android.framework'), '-J', genR.path, '-F', apk.path, '--output-text-symbols', aaptDir.path]
    resDirs.each { cmd += ['-S', it.path] }
    if (assets.isDirectory()) cmd += ['-A', assets.path]
    def p = cmd.execute(); def out = new StringBuffer()
    p.consumeProcessOutput(out, out)
    if (p.waitFor() != 0) {
        fail("aapt failed:\n" + out.readLines().findAll { !it.contains('warning:') && !it.contains('has no default translation') }.join('\n'))
    }
}

// 3. library R classes (ids from the app's R.txt), compiled once per link into target/classes
File classes = new File(project.build.outputDirectory), libR = new File(target, 'generated-sources/r-libs')
File libStamp = new File(aaptDir, 'libr.stamp')
if (relink || !libStamp.exists() || libStamp.text != stamp) {
    Map<String, String> app = [:]
    new File(aaptDir, 'R.txt').eachLine { l -> def m = l =~ /^(\S+) (\S+) (\S+) (.*)$/; if (m) app["${m[0][2]} ${m[0][3]}"] = m[0][4] }
    def skip = (prop('r.skip').split(',')*.trim()) + [prop('android.package')]
    Map<String, Map<String, Map<String, String>>> pkgs = [:]   // package -> type -> name -> "int x = v"
    libDirs.each { d ->
        File rtxt = new File(d, 'R.txt'), mf = new File(d, 'AndroidManifest.xml')
        if (!rtxt.exists() || rtxt.length() == 0 || !mf.exists()) return
        String pkg = (mf.text =~ /package\s*=\s*"([^"]+)"/)[0][1]
        if (pkg in skip) return
        def types = pkgs.computeIfAbsent(pkg) { [:] }
        rtxt.eachLine { l ->
            def m = l =~ /^(int(?:\[\])?) (\S+) (\S+) (.*)$/
            if (!m) return
            String jt = m[0][1], type = m[0][2], name = m[0][3]
            String v = app["$type $name"] ?: (jt == 'int[]' ? '{ }' : type == 'styleable' ? m[0][4] : '0')  // not linked here
            if (jt == 'int[]') v = 'new int[] ' + v
            types.computeIfAbsent(type) { new TreeMap() }[name] = "public static $jt $name = $v;"
        }
    }
    libR.deleteDir()
    List<File> srcs = pkgs.collect { pkg, types ->
        File f = new File(libR, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs()
        f.text = "package $pkg;\npublic final class R {\n" + types.collect { t, fields ->
            "public static final class $t {\n" + fields.values().join('\n') + '\n}\n' }.join('') + '}\n'
        f
    }
    classes.mkdirs()
    def javac = ToolProvider.systemJavaCompiler
    if (srcs && javac.run(null, null, null, (['-nowarn', '-proc:none', '--release', '8', '-d', classes.path] + srcs*.path) as String[]) != 0)
        fail('javac failed on library R classes')
    libStamp.text = stamp
}
if (relink) stampFile.text = stamp

// 4. Robolectric's test config
File tc = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
tc.parentFile.mkdirs()
tc.text = "android_merged_manifest=${manifest.absolutePath}\nandroid_resource_apk=${apk.absolutePath}\n" +
        "android_custom_package=${prop('android.package')}\n"
