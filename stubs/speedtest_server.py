#!/usr/bin/env python3
# Stand-in for the speed-test server, which can't be had here: a plain HTTP server on 127.0.0.1
# (Python's http.server) serving a generated test file of some megabytes. The port is the first
# argument, 0 or none for a free one. Its first line of output is the test file's URL.
import http.server, os, sys, tempfile, urllib.parse

folder = os.path.join(tempfile.gettempdir(), "speedtest-stub")
os.makedirs(folder, exist_ok=True)
if not os.path.exists(os.path.join(folder, "speedtest.bin")):
    with open(os.path.join(folder, "speedtest.bin"), "wb") as f:
        f.write(os.urandom(20 * 1024 * 1024))


class Handler(http.server.SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=folder, **kwargs)

    def translate_path(self, path):
        # The download asks for the whole URL ("GET http://host:port/file"): keep its path.
        return super().translate_path(urllib.parse.urlsplit(path).path)

    def log_message(self, *args):
        pass


server = http.server.ThreadingHTTPServer(("127.0.0.1", int((sys.argv + ["0"])[1])), Handler)
print(f"http://127.0.0.1:{server.server_port}/speedtest.bin", flush=True)
server.serve_forever()
