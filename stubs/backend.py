#!/usr/bin/env python3
"""A stand-in for the app's backend, which cannot be had here (Python 3 standard library only).

It holds the polls of a data file (polls.json beside it) and the votes cast on them, and answers
the app's ApiClient with JSON over HTTP:
  POST /surveys {lang, token, version}             -> {"error", "surveys": [...]} for that token
  POST /vote    {survey, option, token, comment}   -> {"failed"}
  POST /token   {push_token, token, lang, version} -> {"error"}
Usage: backend.py [PORT] [DATA_FILE]; port 0 takes a free one. It prints the port it listens on.
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

lock = threading.Lock()
polls = {}
votes = {}          # poll id -> {app token: option id}
registrations = {}  # app token -> the registration's fields


def text(value, lang):
    return value.get(lang) or value["es"]


def surveys(token, lang):
    answer = []
    for poll in polls.values():
        chosen = votes[poll["id"]].get(token)
        counts = {o["id"]: o["votes"] for o in poll["options"]}
        for option in votes[poll["id"]].values():
            counts[option] += 1
        total = sum(counts.values())
        answer.append({
            "id": poll["id"], "title": text(poll["title"], lang), "date": poll["date"],
            "answered": int(chosen is not None), "finished": poll["finished"],
            "options": [{"id": o["id"], "text": text(o["text"], lang),
                         "percent": round(100 * counts[o["id"]] / total) if total else 0,
                         "selected": int(o["id"] == chosen)} for o in poll["options"]]})
    return answer


def vote(body):
    poll = polls.get(body.get("survey"))
    if not body.get("token") or poll is None or poll["finished"] \
            or body.get("option") not in {o["id"] for o in poll["options"]}:
        return False
    votes[poll["id"]][body["token"]] = body["option"]
    return True


def register(body):
    fields = ("push_token", "token", "lang", "version")
    if not all(body.get(f) for f in fields):
        return False
    registrations[body["token"]] = {f: body[f] for f in fields}
    return True


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            body = None
        with lock:
            if not isinstance(body, dict):
                status, answer = 400, {"error": True, "failed": True}
            elif self.path == "/surveys":
                ok = bool(body.get("token"))
                listed = surveys(body["token"], body.get("lang")) if ok else []
                status, answer = (200 if ok else 400), {"error": not ok, "surveys": listed}
            elif self.path == "/vote":
                ok = vote(body)
                status, answer = (200 if ok else 400), {"failed": not ok}
            elif self.path == "/token":
                ok = register(body)
                status, answer = (200 if ok else 400), {"error": not ok}
            else:
                status, answer = 404, {"error": True, "failed": True}
        data = json.dumps(answer).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    data = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "polls.json")
    with open(data, encoding="utf-8") as f:
        for poll in json.load(f):
            polls[poll["id"]] = poll
            votes[poll["id"]] = {}
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
