#!/usr/bin/env bash
# Makes aar-as-jar-repo/ (generated, not committed): AndroidX POMs often name AAR dependencies without <type>aar</type>,
# so Maven looks for a .jar that the registry doesn't have. For each such g:a:v this stores the POM, the AAR's
# classes.jar as <a>-<v>.jar, and the AAR itself as <a>-<v>.aar (tools/prepare-android.sh takes its res/ from it).
set -euo pipefail
cd "$(dirname "$0")/.."
REPO=aar-as-jar-repo; mkdir -p "$REPO"
prev=""
for pass in 1 2 3 4 5 6; do
  missing=$(mvn -B -U -DnoAarRepo dependency:resolve dependency:resolve-plugins 2>&1 | grep -E 'could not be resolved|Could not find artifact' \
     | tr "," "\n" | grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:jar:[0-9][A-Za-z0-9_.-]*[A-Za-z0-9]' | grep -v "^com.gardador:" | sort -u || true)
  have=""
  for c in $missing; do IFS=: read g a t v <<<"$c"; [ -f "$REPO/${g//.//}/$a/$v/$a-$v.jar" ] && have="$have $c"; done
  [ -z "$missing" ] && { echo "aar-as-jar-repo: nothing missing"; exit 0; }
  [ "$missing" = "$prev" ] && { echo "aar-as-jar-repo: $(echo "$missing" | wc -l) AARs named as jars"; exit 0; }
  prev=$missing
  echo "pass $pass: $(echo "$missing" | wc -l) missing"
  tmp=$(mktemp -d)
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
    for c in $missing; do IFS=: read g a t v <<<"$c"
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done; echo '</dependencies></project>'; } > "$tmp/pom.xml"
  (cd "$tmp" && mvn -B -q dependency:copy-dependencies -Dmdep.useRepositoryLayout=true -Dmdep.copyPom=true -DoutputDirectory="$tmp/out")
  for c in $missing; do IFS=: read g a t v <<<"$c"
    d="$REPO/${g//.//}/$a/$v"; mkdir -p "$d"
    cp "$tmp/out/${g//.//}/$a/$v/$a-$v.aar" "$d/$a-$v.aar"
    unzip -q -o "$d/$a-$v.aar" classes.jar -d "$tmp" && mv "$tmp/classes.jar" "$d/$a-$v.jar"
    cp "$tmp/out/${g//.//}/$a/$v/$a-$v.pom" "$d/$a-$v.pom"
  done
  rm -rf "$tmp"
done
echo "still unresolved"; exit 1
