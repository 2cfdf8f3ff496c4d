"""Stand-in for the courses API server: serves every call of UdemyAPI.UdemyAPIClient from
data.json. Usage: python3 stubs/api_server.py [port]"""
import hashlib, json, os, re, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

DATA = json.load(open(os.path.join(os.path.dirname(__file__), "data.json")))
COURSES = {c["id"]: c for c in DATA["courses"]}
COMPLETED = {}
PUBLIC = lambda u: {"id": u["id"], "email": u["email"]}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.end_headers()
        self.wfile.write(json.dumps(body).encode())

    def do_GET(self):
        url = urlparse(self.path)
        token = self.headers.get("Authorization", "")[7:]
        user = next((u for u in DATA["users"] if token and u["token"] == token), None)
        if user is None:
            return self.answer(401, "not signed in")
        key = self.command + " " + re.sub(r"\d+", "N", url.path)
        n = int((re.findall(r"\d+", url.path) or [0])[0])
        if key == "GET /users/me":
            return self.answer(200, PUBLIC(user))
        if key == "POST /users/me/uservoice-sso":
            return self.answer(200, hashlib.sha256(json.dumps(PUBLIC(user)).encode()).hexdigest())
        if key == "GET /users/me/courses":
            courses = [{"id": i, "title": COURSES[i]["title"]} for i in user["courses"]]
            size = int(parse_qs(url.query).get("page_size", [len(courses)])[0])
            return self.answer(200, {"courses": courses[:size], "pagination": {"total": len(courses)}})
        flagged = [PUBLIC(u) for u in DATA["users"] if u["id"] == n and u["fraud"]]
        if key == "GET /users/N/fraud" and flagged:
            return self.answer(200, flagged[0])
        if key == "GET /courses/N" and n in COURSES:
            return self.answer(200, COURSES[n])
        if key == "POST /lectures/N/complete":
            COMPLETED.setdefault(user["id"], set()).add(n)
            return self.answer(200, {"user_id": user["id"], "completed_lectures": sorted(COMPLETED[user["id"]])})
        self.answer(404, "not found")

    do_POST = do_GET


HTTPServer(("localhost", int((sys.argv + ["8080"])[1])), Handler).serve_forever()
