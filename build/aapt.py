#!/usr/bin/env python3
"""Build step run by the pom (generate-sources): the part of an Android build that Maven lacks.

- unzips every AAR that maven-dependency-plugin copied to target/aar-files/ (main and test),
  and puts its classes.jar and libs/*.jar on the class path (target/classes, target/test-classes);
- rewrites the AARs' res/ (made for aapt2) so that Debian's aapt v1 reads it;
- runs aapt over src/main/res and the AARs' res: R.java for the app and every library package,
  and target/resources.ap_ with the assets;
- writes com/android/tools/test_config.properties, which Robolectric reads.
Usage: build/aapt.py PROJECT_DIR
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unzip_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for entry in jar.namelist():
            if entry.endswith("/") or re.match(r"META-INF/.*\.(SF|RSA|DSA|MF)$", entry):
                continue
            jar.extract(entry, dest)


def unpack(aar, dest, classes):
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    for root, _, files in os.walk(dest):
        for name in files:
            if name.endswith(".jar") and (root == dest or os.path.basename(root) == "libs"):
                unzip_jar(os.path.join(root, name), classes)


def rewrite(res):
    for root, _, files in os.walk(res):
        values = os.path.basename(root).startswith("values")
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(root, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            if values:
                new = re.sub(r"<id name=", "<item type=\"id\" name=", text)
                new = re.sub(r"<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", r'<attr name="\1"', new)
                new = re.sub(r"<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", r'<attr name="\1"', new)
            else:
                new = text.replace("\"@id/", "\"@+id/")
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)


def main():
    base = os.path.abspath(sys.argv[1])
    target = os.path.join(base, "target")
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    main_aars = sorted(os.listdir(os.path.join(target, "aar-files", "main")))
    test_aars = [a for a in sorted(os.listdir(os.path.join(target, "aar-files", "test"))) if a not in main_aars]
    res_dirs, packages = [], []
    assets = os.path.join(target, "assets")
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    for name in main_aars:
        dest = os.path.join(target, "aar", name[:-4])
        unpack(os.path.join(target, "aar-files", "main", name), dest, classes)
        res = os.path.join(dest, "res")
        if os.path.isdir(res) and os.listdir(res):
            rewrite(res)
            res_dirs.append(res)
        rtxt = os.path.join(dest, "R.txt")
        if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
            with open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8") as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
        if os.path.isdir(os.path.join(dest, "assets")):
            shutil.copytree(os.path.join(dest, "assets"), assets, dirs_exist_ok=True)
    for name in test_aars:
        unpack(os.path.join(target, "aar-files", "test", name), os.path.join(target, "aar-test", name[:-4]), test_classes)
    if os.path.isdir(os.path.join(base, "src/main/assets")):
        shutil.copytree(os.path.join(base, "src/main/assets"), assets, dirs_exist_ok=True)

    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(base, "src/main/AndroidManifest.xml")]
    if os.path.isdir(os.path.join(base, "src/main/res")):
        cmd += ["-S", os.path.join(base, "src/main/res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-A", assets, "-I", FRAMEWORK, "--extra-packages", ":".join(sorted(set(packages))),
            "-J", r_dir, "-F", os.path.join(target, "resources.ap_")]
    if subprocess.run(cmd).returncode != 0:
        sys.exit("aapt failed")

    tools = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(tools, exist_ok=True)
    with open(os.path.join(tools, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(base, "src/main/AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
        f.write("android_custom_package=com.obsatix.kindertap\n")


if __name__ == "__main__":
    main()
