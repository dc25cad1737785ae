#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): what the Android Gradle plugin would do for this app.

1. Lays the classes of every AAR (classes.jar, libs/*.jar) into target/classes, reset each build.
2. Copies each AAR's res/, rewriting what Debian's aapt 1 can't read (aapt2-only syntax, API > 29).
3. Runs aapt over src/main/res (first) and the AARs' res: R.java, R.txt and target/resources.apk.
4. Writes each library package's R (its own R.txt names, the app's ids), and the R of the
   project's other packages (the app's whole R under their names).
Usage: python3 build/android.py TARGET_DIR
"""
import glob, os, re, shutil, subprocess, sys, zipfile

APP_PACKAGE = "com.dranevia.tamilcalendar"
OTHER_R_PACKAGES = ["com.dranevia.virtualpooja", "com.dranevia.omspiritualshop",
                    "com.dranevia.tamilcalendar.babynames", "com.dranevia.tools.unitconverter",
                    "com.dranevia.mala", "app"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MAX_API = 29

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(target)
classes = os.path.join(target, "classes")
work = os.path.join(target, "aar")
gen_r = os.path.join(target, "generated-sources", "r")


def unpack_aars():
    shutil.rmtree(classes, ignore_errors=True)
    os.makedirs(classes)
    libs = []
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(work, name)
        stamp = os.path.join(out, ".stamp")
        if not (os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar)):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            fix_res(os.path.join(out, "res"))
            open(stamp, "w").close()
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        if (n.endswith(".class") and not n.endswith("module-info.class")) or n.endswith(".kotlin_module"):
                            z.extract(n, classes)
        libs.append(out)
    return libs


def too_new(folder):
    m = re.search(r"-v(\d+)$", folder)
    return m and int(m.group(1)) > MAX_API


def fix_res(res):
    if not os.path.isdir(res):
        return
    macros = {}
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        for name, value in re.findall(r'<macro\s+name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[name] = value.strip()
    for d in os.listdir(res):
        path = os.path.join(res, d)
        if too_new(d):
            shutil.rmtree(path)
            continue
        for f in glob.glob(os.path.join(path, "*.xml")):
            s = open(f, encoding="utf-8").read()
            t = s
            t = re.sub(r"<id\s+name=", '<item type="id" name=', t)
            t = re.sub(r"<macro\b[^>]*>.*?</macro>|<macro\b[^>]*/>", "", t, flags=re.S)
            t = re.sub(r"(<dimen\s+name=\"[^\"]*\">)[^<]*%</dimen>", r"\g<1>16dp</dimen>", t)
            t = re.sub(r'(<attr\s+name="android:[^"]*")\s+format="[^"]*"', r"\1", t)
            t = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]*")', r"<attr \1", t)
            t = re.sub(r'<item name="android:lStar"[^<]*</item>', "", t)
            t = re.sub(r'\s+android:lStar="[^"]*"', "", t)
            t = re.sub(r'<attr\s+name="android:lStar"\s*/>', "", t)
            t = t.replace('"@id/', '"@+id/')
            for _ in range(3):
                t = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), t)
            if t != s:
                open(f, "w", encoding="utf-8").write(t)


def aapt(libs):
    shutil.rmtree(gen_r, ignore_errors=True)
    os.makedirs(gen_r)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(root, "src/main/AndroidManifest.xml"),
           "-I", FRAMEWORK, "-J", gen_r, "-F", os.path.join(target, "resources.apk"),
           "--output-text-symbols", target, "-S", os.path.join(root, "src/main/res")]
    app_files = {(os.path.basename(os.path.dirname(f)), os.path.basename(f).split(".")[0])
                 for f in glob.glob(os.path.join(root, "src/main/res", "*", "*"))}
    for lib in libs:
        if os.path.isdir(os.path.join(lib, "res")):
            # the app's file overrides a library's of the same name, whatever its extension
            for f in glob.glob(os.path.join(lib, "res", "*", "*")):
                if (os.path.basename(os.path.dirname(f)), os.path.basename(f).split(".")[0]) in app_files \
                        and not os.path.basename(os.path.dirname(f)).startswith("values"):
                    os.remove(f)
            cmd += ["-S", os.path.join(lib, "res")]
    assets = os.path.join(root, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stderr[-20000:])
        sys.exit("aapt failed")


def read_symbols(path):
    syms = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            syms[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return syms


def write_r(package, names, app):
    by_type = {}
    for (kind, name) in names:
        if (kind, name) in app:
            by_type.setdefault(kind, []).append((name,) + app[(kind, name)])
        elif kind == "styleable" and (kind, name.replace("_android_", "_")) in app:
            # an android: attribute newer than API 29 (lStar) reads its app-namespace twin
            by_type.setdefault(kind, []).append((name,) + app[(kind, name.replace("_android_", "_"))])
    out = ["package %s;" % package, "", "public final class R {"]
    for kind in sorted(by_type):
        out.append("  public static final class %s {" % kind)
        for name, jtype, value in sorted(by_type[kind]):
            out.append("    public static final %s %s = %s;" % (jtype, name, value))
        out.append("  }")
    out.append("}")
    d = os.path.join(gen_r, *package.split("."))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w").write("\n".join(out) + "\n")


def library_r(libs):
    app = read_symbols(os.path.join(target, "R.txt"))
    done = {APP_PACKAGE}
    for lib in libs:
        rtxt = os.path.join(lib, "R.txt")
        manifest = os.path.join(lib, "AndroidManifest.xml")
        if not (os.path.exists(rtxt) and os.path.exists(manifest)):
            continue
        m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
        if not m or m.group(1) in done:
            continue
        done.add(m.group(1))
        write_r(m.group(1), read_symbols(rtxt).keys(), app)
    for package in OTHER_R_PACKAGES:
        write_r(package, app.keys(), app)


libs = unpack_aars()
aapt(libs)
library_r(libs)
