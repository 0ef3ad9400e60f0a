#!/usr/bin/env python3
"""Recomputes the pom's leave-out list: the closed set of src/main/java files that compile (with stubs/ and the
generated R) is built, every other file goes to maven-compiler-plugin's <excludes>. Run from the project's root
after `mvn -q generate-sources`; the errors of each left-out file go to target/excluded.json."""
import glob, json, os, re, subprocess, sys, tempfile

subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt',
                '-Dmdep.includeScope=compile'], check=True, stdout=subprocess.DEVNULL)
cp = open('target/cp.txt').read().strip().split(os.pathsep) + sorted(glob.glob('target/aars/*/classes.jar'))
lombok = [j for j in cp if 'lombok' in os.path.basename(j)]
first = subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[-1]
first_files = set(subprocess.run(['git', 'ls-tree', '-r', '--name-only', first], capture_output=True, text=True).stdout.split())


def walk(d):
    return {os.path.join(r, f) for r, _, fs in os.walk(d) for f in fs if f.endswith('.java')}


files, stubs, gen = walk('src/main/java'), walk('stubs'), sorted(walk('target/generated-sources/r'))
excluded, out = {}, tempfile.mkdtemp()
while True:
    with open(out + '/srcs.txt', 'w') as f:
        f.write('\n'.join(sorted((files | stubs) - set(excluded)) + gen))
    r = subprocess.run(['javac', '-nowarn', '-processorpath', os.pathsep.join(lombok), '-Xmaxerrs', '100000',
                        '-XDshould-stop.ifError=FLOW', '-sourcepath', out + '/none', '-cp', os.pathsep.join(cp),
                        '-d', out + '/classes', '-encoding', 'UTF-8', '@' + out + '/srcs.txt'],
                       capture_output=True, text=True)
    errors = {}
    for m in re.finditer(r'^((?:src/main/java|stubs)/\S+\.java):(\d+): error: (.*)$', r.stderr, re.M):
        errors.setdefault(m.group(1), []).append(m.group(2) + ': ' + m.group(3))
    if not errors:
        if r.returncode:
            sys.exit(r.stderr[-3000:])
        break
    excluded.update(errors)
json.dump(excluded, open('target/excluded.json', 'w'), indent=1)
names = [f[len('src/main/java/'):] for f in excluded if f.startswith('src/main/java/')]
names += [os.path.join(r, f)[len('src/main/java/'):] for r, _, fs in os.walk('src/main/java') for f in fs if f.endswith('.kt')]
pom = open('pom.xml').read()
a = pom.index('          <excludes>\n') + len('          <excludes>\n')
b = pom.index('          </excludes>')
open('pom.xml', 'w').write(pom[:a] + ''.join(f'            <exclude>{n}</exclude>\n' for n in sorted(names)) + pom[b:])
print(f'{len(files) + len(stubs) - len(excluded)} compile; {len(excluded)} left out')
for f in sorted(excluded):
    if f.startswith('stubs/') or f not in first_files:
        print('new file not compiling:', f, excluded[f][:3])
