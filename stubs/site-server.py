#!/usr/bin/env python3
"""Stand-in for the program's web site (update check, home page, dictionary list), not the real
site: serves, on 127.0.0.1 only, the files of stubs/site/ and a dictionary list built at start
from the word lists of this machine (Debian's wamerican, wngerman, wfrench, installed by stubs/words.sh).

    python3 stubs/site-server.py [--port 8765] [--version FILE]

--version serves FILE as version.xml instead of stubs/site/version.xml (for example the program's
own src/main/resources/version.xml, to see "no newer version").
"""
import argparse
import datetime
import http.server
import io
import os
import zipfile
from xml.sax.saxutils import quoteattr

HERE = os.path.dirname(os.path.abspath(__file__))
# Debian word lists: file, language, country, charset.
WORD_LISTS = [
    ("/usr/share/dict/american-english", "en", "US", "UTF-8"),
    ("/usr/share/dict/ngerman", "de", "DE", "UTF-8"),
    ("/usr/share/dict/french", "fr", "", "UTF-8"),
]


def build_dictionaries(base):
    """Zips each word list found (one entry, one word a line) and returns the zips and the list."""
    zips = {}
    items = []
    for path, lang, country, charset in WORD_LISTS:
        if not os.path.exists(path):
            continue
        name = "dict_%s%s.zip" % (lang, "_" + country if country else "")
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
            z.write(path, os.path.basename(path) + ".txt")
        zips["/" + name] = buf.getvalue()
        modified = datetime.date.fromtimestamp(os.path.getmtime(path)).isoformat()
        items.append('  <dictionary language="%s" country="%s" variant="" modified="%s" size="%d" '
                     'charset="%s" url=%s><![CDATA[Word list %s]]></dictionary>'
                     % (lang, country, modified, os.path.getsize(path), charset,
                        quoteattr(base + "/" + name), os.path.basename(path)))
    listing = '<?xml version="1.0" encoding="UTF-8"?>\n<dictionaries>\n%s\n</dictionaries>\n' % "\n".join(items)
    return zips, listing.encode("utf-8")


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--version", default=os.path.join(HERE, "site", "version.xml"))
    args = parser.parse_args()
    zips, listing = build_dictionaries("http://127.0.0.1:%d" % args.port)

    class Handler(http.server.SimpleHTTPRequestHandler):
        def __init__(self, *a, **kw):
            super().__init__(*a, directory=os.path.join(HERE, "site"), **kw)

        def send_bytes(self, data, ctype):
            self.send_response(200)
            self.send_header("Content-Type", ctype)
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def do_GET(self):
            if self.path == "/dictionaries.xml":
                self.send_bytes(listing, "text/xml")
            elif self.path in zips:
                self.send_bytes(zips[self.path], "application/zip")
            elif self.path == "/version.xml":
                with open(args.version, "rb") as f:
                    self.send_bytes(f.read(), "text/xml")
            else:
                super().do_GET()

    server = http.server.ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("serving on http://127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
