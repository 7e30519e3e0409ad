// Runs in generate-sources: unpacks each AAR's classes into target/classes (test-scoped ones into
// target/test-classes), then lets aapt make R for the app and the AARs and the resource apk that
// Robolectric reads.
def base = project.basedir
def target = new File(project.build.directory)
def unzip = { File zip, File dest ->
    new java.util.zip.ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            if (e.directory || e.name ==~ /META-INF\/.*\.(SF|RSA)/) return
            def out = new File(dest, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << zf.getInputStream(e) }
        }
    }
}
def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { art ->
    def dir = new File(target, "aar/${art.groupId}-${art.artifactId}")
    if (!dir.exists()) {
        unzip(art.file, dir)
        // aapt 10 does not read <id name="x"/>
        dir.eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.path.contains('/res/values')) {
                def text = f.text
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                if (fixed != text) f.text = fixed
            }
        }
    }
    def classesDir = new File(target, art.scope == 'test' ? 'test-classes' : 'classes')
    def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
    jars.findAll { it.exists() }.each { jar ->
        unzip(jar, classesDir)
    }
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) resDirs << res
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) {
        def pkg = (manifest.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null }
        if (pkg && !packages.contains(pkg)) packages << pkg
    }
}
def gen = new File(target, 'generated-sources/aapt')
gen.mkdirs()
new File(target, 'aapt').mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', project.properties['android.jar'],
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-A', new File(base, 'src/main/assets').path,
        '--extra-packages', packages.join(':'),
        '-J', gen.path, '-F', new File(target, 'aapt/resources.ap_').path]
def proc = cmd.execute()
def out = new StringBuffer()
proc.consumeProcessOutput(out, out)
if (proc.waitFor() != 0) {
    throw new IllegalStateException("aapt failed:\n" + out)
}
