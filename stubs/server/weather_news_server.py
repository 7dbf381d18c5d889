#!/usr/bin/env python3
"""Stand-in for the two web services the clock fetches from, run on this machine (neither can be had here):

- the current-weather service (GET /data/2.5/weather?q=<name>|id=<number>&APPID=<key>): answers from the city
  table in cities.csv, with a temperature (in Kelvin) and humidity worked out from the city's latitude and
  longitude, the season and the local solar time; an unknown city gets HTTP status 404 with
  {"cod": "404", "message": "city not found"} in the body, as the service sends it;
- the app's news service (GET /fns/csw and /fns/csw_test): the newest item of news.json (test items for csw_test),
  in the fields the app parses (dstamp, fl, ty, lnk, m_u, m_d, m_e).

Start: python3 stubs/server/weather_news_server.py [port]   (default 8089; prints "listening on <port>")
"""
import csv, json, math, os, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))

def load_cities():
    with open(os.path.join(HERE, "cities.csv"), encoding="utf-8") as f:
        return [dict(r, id=int(r["id"]), lat=float(r["lat"]), lon=float(r["lon"])) for r in csv.DictReader(f)]

def find_city(cities, query, by_id):
    if by_id:
        return next((c for c in cities if str(c["id"]) == query.strip()), None)
    parts = [p.strip().lower() for p in query.split(",")]
    return next((c for c in cities if c["name"].lower() == parts[0]
                 and (len(parts) < 2 or not parts[1] or c["country"].lower() == parts[1])), None)

def weather(city, now):
    """Temperature and humidity from latitude (climate), day of year (season) and solar time (day)."""
    day = time.gmtime(now).tm_yday
    season = math.cos(2 * math.pi * (day - 196) / 365.25) * (1 if city["lat"] >= 0 else -1)
    solar_hour = (now / 3600.0 + city["lon"] / 15.0) % 24
    celsius = 28 - 0.45 * abs(city["lat"]) + 0.25 * abs(city["lat"]) * season \
        + 4 * math.cos(2 * math.pi * (solar_hour - 15) / 24)
    humidity = max(10, min(100, round(75 - 1.2 * (celsius - 12))))
    return round(celsius + 273.15, 2), humidity

def news_item(test):
    with open(os.path.join(HERE, "news.json"), encoding="utf-8") as f:
        items = [i for i in json.load(f) if bool(i.get("test")) == test]
    if not items:
        return None
    item = max(items, key=lambda i: i["dstamp"])
    return {k: item[k] for k in ("dstamp", "fl", "ty", "lnk", "m_u", "m_d", "m_e")}

class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        args = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == "/data/2.5/weather" and ("q" in args or "id" in args):
            city = find_city(load_cities(), args.get("id", args.get("q", "")), "id" in args)
            if city is None:
                return self.answer(404, {"cod": "404", "message": "city not found"})
            now = int(time.time())
            temp, humidity = weather(city, now)
            return self.answer(200, {"coord": {"lon": city["lon"], "lat": city["lat"]},
                                     "main": {"temp": temp, "humidity": humidity},
                                     "dt": now, "id": city["id"], "name": city["name"], "cod": 200})
        if url.path in ("/fns/csw", "/fns/csw_test"):
            item = news_item(url.path.endswith("_test"))
            return self.answer(200, item) if item else self.answer(404, {"cod": "404"})
        self.answer(404, {"cod": "404", "message": "not found"})

    def answer(self, status, body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("weather/news stand-in: " + fmt % args + "\n")

if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8089), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()
