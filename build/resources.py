#!/usr/bin/env python3
"""Links the app's resources with those of the unpacked AARs through Debian's aapt.

Run by the build (generate-sources) from the project's root, after maven-dependency-plugin has
copied each AAR to target/aar/<artifactId>.aar. It
- unpacks each into target/aar-unpacked/<artifactId>;
- takes each AAR's classes.jar (and libs/*.jar) into target/classes, so both compilers see them,
  and androidx.test:monitor's into target/test-classes;
- copies each AAR's res into target/res-work with the rewrites Debian's aapt needs (it is older
  than the AARs' resource syntax);
- runs aapt, which writes an R.java for the app, for the other R packages the code imports and for
  each AAR's package into target/generated-sources/r, and the resource package target/resources.ap_
  (with the app's assets);
- compiles those R classes into target/classes (kotlinc, given them as sources beside the AARs'
  classes, loses the AARs' nested classes in the same packages);
- writes com/android/tools/test_config.properties, through which Robolectric reads that package.
"""
import os
import re
import shutil
import subprocess
import zipfile

TARGET = "target"
AAR_DIR = os.path.join(TARGET, "aar")
UNPACKED = os.path.join(TARGET, "aar-unpacked")
TEST_AARS = ["monitor.aar"]
WORK = os.path.join(TARGET, "res-work")
GEN = os.path.join(TARGET, "generated-sources", "r")
APK = os.path.join(TARGET, "resources.ap_")
MANIFEST = os.path.join("src", "main", "AndroidManifest.xml")
APP_RES = os.path.join("src", "main", "res")
APP_ASSETS = os.path.join("src", "main", "assets")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# R packages the code imports beside the manifest's own package
EXTRA_PACKAGES = [
    "com.bytedance.heycan.publish",
    "com.bytedance.heycan.homepage",
    "com.bytedance.sdk.bdlynx",
]


def unzip_jar(jar, into):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith(".class") or (name.startswith("META-INF/") and name.endswith(".kotlin_module")):
                z.extract(name, into)


def aar_package(aar):
    with open(os.path.join(aar, "AndroidManifest.xml"), encoding="utf-8") as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def rewrite_values(text):
    # <id name="x"/> (or <id name="x"></id>) -> <item type="id" name="x"/>
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    # no format on an android: attr
    text = re.sub(r'<attr\s[^>]*name="android:[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)

    # one attr per name in a declare-styleable
    def dedupe(match):
        seen = set()

        def keep(attr):
            name = re.search(r'name="([^"]+)"', attr.group(0)).group(1)
            if name in seen:
                return ""
            seen.add(name)
            return attr.group(0)

        body = re.sub(r'<attr\s[^>]*?/>|<attr\s[^>]*?>.*?</attr>', keep, match.group(2), flags=re.S)
        return match.group(1) + body + match.group(3)

    return re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', dedupe, text, flags=re.S)


def copy_res(src, dst):
    for root, _, files in os.walk(src):
        rel = os.path.relpath(root, src)
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        folder = os.path.basename(root)
        for name in files:
            s, d = os.path.join(root, name), os.path.join(dst, rel, name)
            if not name.endswith(".xml"):
                shutil.copyfile(s, d)
                continue
            with open(s, encoding="utf-8") as f:
                text = f.read()
            if folder.startswith("values"):
                text = rewrite_values(text)
            elif folder.startswith("layout"):
                text = text.replace('"@id/', '"@+id/')
            with open(d, "w", encoding="utf-8") as f:
                f.write(text)


def main():
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    shutil.rmtree(WORK, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    res_dirs, packages = [], list(EXTRA_PACKAGES)
    shutil.rmtree(UNPACKED, ignore_errors=True)
    for file in sorted(os.listdir(AAR_DIR)):
        name = file[:-len(".aar")]
        aar = os.path.join(UNPACKED, name)
        with zipfile.ZipFile(os.path.join(AAR_DIR, file)) as z:
            z.extractall(aar)
        if file in TEST_AARS:
            unzip_jar(os.path.join(aar, "classes.jar"), test_classes)
            continue
        jars = [os.path.join(aar, "classes.jar")]
        libs = os.path.join(aar, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.isfile(jar):
                unzip_jar(jar, classes)
        res = os.path.join(aar, "res")
        if os.path.isdir(res) and any(os.scandir(res)):
            copy_res(res, os.path.join(WORK, name))
            res_dirs.append(os.path.join(WORK, name))
            packages.append(aar_package(aar))

    cmd = ["aapt", "package", "-f", "-m", "-M", MANIFEST, "-S", APP_RES]
    for res in res_dirs:
        cmd += ["-S", res]
    if os.path.isdir(APP_ASSETS):
        cmd += ["-A", APP_ASSETS]
    cmd += ["--auto-add-overlay", "--extra-packages", ":".join(dict.fromkeys(packages)),
            "-I", FRAMEWORK, "-J", GEN, "-F", APK]
    subprocess.run(cmd, check=True)
    r_files = [os.path.join(root, f) for root, _, files in os.walk(GEN) for f in files]
    subprocess.run(["javac", "-nowarn", "--release", "17", "-d", classes] + r_files, check=True)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_resource_apk=%s\n" % os.path.abspath(APK))
        f.write("android_merged_manifest=%s\n" % os.path.abspath(MANIFEST))
        f.write("android_custom_package=com.bytedance.heycan\n")


if __name__ == "__main__":
    main()
