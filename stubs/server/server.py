# Stand-in replacement for the app's servers (main API, forms, files, addresses, auth, sign-in portal, notifications, versions, environments), for running the app here.
"""Start (as root for port 443): python3 stubs/server/server.py [--port 443] [--tls-dir target/stub-tls] [--data stubs/server/data.json]
Hosts: stubs/server/hosts. The JVM gets -Djdk.net.hosts.file=stubs/server/hosts -Djavax.net.ssl.trustStore=target/stub-tls/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit"""
import argparse, base64, hashlib, hmac, html, json, mimetypes, re, secrets, ssl, subprocess, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlencode, urlparse

HERE = Path(__file__).resolve().parent
S, LOCK = {}, threading.Lock()
API, MAIN, FORM = {}, '/BorgerTipServiceV5/api/borgertip/', '/FormServiceV1/api/form/'


class Reply(Exception):
    def __init__(self, status, body, ctype='text/plain; charset=utf-8', headers=None):
        super().__init__(status, body, ctype, headers or {})


def err(code, text): return {'statusKode': code, 'statusTekst': text}
def now(): return int(time.time())
def b64(raw): return base64.urlsafe_b64encode(raw).rstrip(b'=').decode()
def sign(msg): return b64(hmac.new(S['secret'].encode(), msg.encode(), hashlib.sha256).digest())


def issue(uid):
    jti = secrets.token_hex(8)
    S['sessions'][jti] = uid
    msg = b64(b'{"alg":"HS256","typ":"JWT"}') + '.' + b64(json.dumps({'userId': uid, 'iat': now(), 'exp': now() + S['tokenTtl'], 'jti': jti}, separators=(',', ':')).encode())
    return msg + '.' + sign(msg)


def user_of(token):
    try:
        head, body, sig = token.split('.')
        claims = json.loads(base64.urlsafe_b64decode(body + '=' * (-len(body) % 4)))
    except ValueError:
        return None
    if hmac.compare_digest(sig, sign(head + '.' + body)) and claims.get('exp', 0) > now() and S['sessions'].get(claims.get('jti')) == claims.get('userId'):
        return S['users'].get(claims['userId'])


def me_token(token):
    u = user_of(token)
    if not u:
        raise Reply(401, {'message': 'jwt expired'})
    return u


def me(h): return me_token(h.headers.get('Authorization', '').replace('Bearer ', '', 1).strip())


def find(name): return next((u for u in S['users'].values() if u['username'].lower() == (name or '').strip().lower()), None)
def seq(): S['seq'] += 1; return S['seq']


def route(path):
    def add(fn): API[path] = fn; return fn
    return add


# ---- main app API ----
def identity(u, skip=()):
    base = {'value': '', 'regex': None, 'mandatory': False, 'typeaheadSupported': False, 'verificationRequired': False}
    return [dict(base, **item, value=(u or {}).get('identity', {}).get(item['name'], '')) for item in S['identitySchema'] if item['name'] not in skip]


@route(MAIN + 'GetAppConfig')
def get_app_config(h, b):
    c = S['appConfig']
    return {'appConfig': None if b.get('version') == c['version'] else c, 'userIdentity': identity(None, ('email', 'password'))}


@route(MAIN + 'GetUserIdentity')
def get_user_identity(h, b): return {'userIdentity': identity(me(h) if h.headers.get('Authorization') else None)}


@route(MAIN + 'UpdateUserIdentity')
def update_user_identity(h, b):
    u = me(h)
    sent = {i.get('name'): (i.get('value') or '').strip() for i in b.get('userIdentity') or []}
    for item in S['identitySchema']:
        v = sent.get(item['name'], u['identity'].get(item['name'], ''))
        if item.get('mandatory') and not v:
            return err(1207, f"{item['displayName']} skal udfyldes")
        if v and item.get('regex') and not re.fullmatch(item['regex']['regex'], v):
            return err(1, f"{item['displayName']}: {item['regex']['errorText']}")
    email = sent.get('email')
    if email and email.lower() != u['username'].lower() and find(email):
        return err(1208, f'{email} er allerede tilstede. Venligst log ud og login med email')
    password = sent.pop('password', '')
    if password:
        u['password'] = password
    u['identity'].update({k: v for k, v in sent.items() if any(k == i['name'] for i in S['identitySchema'])})
    if email:
        u.update(username=email, anonymous=False, isVerified=True)
    ident = u['identity']
    return {'employeeCodeLegal': ident.get('employeeCode') in S['employeeCodes'], 'userDisplayName': ident.get('name') or u['username'], **err(0, 'Din profil er gemt')}


def presentation(t):
    return [{'name': 'Status', 'value': t['status']}, {'name': 'Tipnummer', 'value': t['tipNumber']},
            {'name': 'Oprettet', 'value': time.strftime('%d-%m-%Y %H:%M', time.localtime(t['created']))}]


def details(t):
    wf = S['workflow']
    acts = [{'id': a['id'], 'name': a['name'], 'inputs': a['inputs']} for a in wf['actions'] if t['status'] in a['from']]
    return {'actionTitle': wf['actionTitle'], 'actionList': acts, 'additionalInfo': t['info'], 'presentationInfo': presentation(t), 'tipId': t['tipId'], 'title': t['title']}


def own_tip(h, tip_id):
    u, t = me(h), S['tips'].get(tip_id)
    if not t or t['owner'] != u['id']:
        raise Reply(200, err(404, 'Tippet findes ikke'))
    return u, t


def file_entry(url):
    f = S['files'].get(parse_qs(urlparse(url).query).get('reference', [''])[0])
    ctype = f['type'] if f else mimetypes.guess_type(urlparse(url).path)[0] or 'application/octet-stream'
    return {'name': 'fil' + (mimetypes.guess_extension(ctype) or ''), 'type': ctype, 'url': url, 'link': url}


def display_name(u): return u['identity'].get('name') or u['username']


@route(MAIN + 'GetTips')
def get_tips(h, b):
    u = me(h)
    mine = sorted((t for t in S['tips'].values() if t['owner'] == u['id']), key=lambda t: -t['created'])
    return {'tips': [{'presentationInfo': presentation(t), 'tipId': t['tipId'], 'tipNumber': t['tipNumber'], 'title': t['title']} for t in mine]}


@route(MAIN + 'GetTipDetails')
def get_tip_details(h, b): return {'tip': details(own_tip(h, b.get('tipId'))[1])}


@route(MAIN + 'InvokeControlFlowAction')
def invoke_action(h, b):
    u, t = own_tip(h, b.get('tipID'))
    a = next((a for a in S['workflow']['actions'] if a['id'] == b.get('actionID') and t['status'] in a['from']), None)
    if not a:
        return err(1, 'Handlingen kan ikke udføres på tippet nu')
    for i in b.get('inputs') or []:
        if i.get('id') == 3 and i.get('value', '').strip():
            t['info'].append({'type': 1, 'title': display_name(u), 'text': html.escape(i['value']), 'timestamp': now(), 'urls': []})
    if a['to'] is None:
        del S['tips'][t['tipId']]
        return {'tip': None}
    t['status'] = a['to']
    t['info'].append({'type': 2, 'title': 'System', 'text': f"Status ændret til {a['to']}", 'timestamp': now(), 'urls': []})
    return {'tip': details(t)}


@route(MAIN + 'AddComment')
def add_comment(h, b):
    u, t = own_tip(h, b.get('tipId'))
    text, url = (b.get('comment') or '').strip(), b.get('url') or ''
    if not text and not url:
        return err(1, 'Kommentaren er tom')
    t['info'].append({'type': 1, 'title': display_name(u), 'text': html.escape(text), 'timestamp': now(), 'urls': [file_entry(url)] if url else []})
    return err(0, 'Kommentaren er sendt')


@route(MAIN + 'GetForms')
def get_forms(h, b): me(h); return {'formList': S['forms']}


@route(MAIN + 'SubmitForm')
def submit_form(h, b):
    u, up = me(h), S['uploads'].get(b.get('uploadID'))
    if not up or up['owner'] != u['id']:
        return err(1, 'Ukendt upload')
    if not up.get('tipId'):
        vals = {v.get('id'): v.get('valueList') or [] for v in up['values']}
        form = next((f for f in S['forms'] if f['firstAttributeID'] in vals), S['forms'][0])
        lines, urls = [], []
        for aid, vl in vals.items():
            node = S['attributes'].get(aid, {})
            urls += [file_entry(x['value']) for x in vl if x.get('name') == 'url']
            text = ', '.join(str(x['value']) for x in vl if x.get('value') and x.get('name') not in ('url', 'reference'))
            if node.get('attributeType') == 'datetime' and text.isdigit():
                text = time.strftime('%d-%m-%Y %H:%M', time.localtime(int(text)))
            if text and node.get('attributeType') != 'file':
                lines.append(f"{html.escape(node.get('header', aid))}: {html.escape(text)}")
        first = next((x['value'] for x in vals.get(form['firstAttributeID'], []) if x.get('value')), '')
        n = seq()
        S['tips'][f'T-{n}'] = {'tipId': f'T-{n}', 'tipNumber': str(n), 'owner': u['id'], 'title': form['name'] + (f': {first}' if first else ''),
                               'status': S['workflow']['start'], 'created': now(),
                               'info': [{'type': 0, 'title': 'Indsendt', 'text': '<br>'.join(lines), 'timestamp': now(), 'urls': urls}]}
        up['tipId'] = f'T-{n}'
    return {'tipID': up['tipId']}


@route(MAIN + 'RegisterDeviceToken')
def register_device_token(h, b):
    u = me(h)
    if not b.get('deviceToken'):
        return err(1, 'deviceToken mangler')
    if b['deviceToken'] not in u['deviceTokens']:
        u['deviceTokens'].append(b['deviceToken'])
    return err(0, 'OK')


@route(MAIN + 'Verify')
def verify(h, b):
    name, value = b.get('name'), (b.get('value') or '').strip()
    if name == 'employeeCode':
        if value not in S['employeeCodes']:
            return err(1, 'Ugyldig medarbejderkode')
        return {'result': [{'name': name, 'value': value}], **err(0, S['employeeCodes'][value])}
    item = next((i for i in S['identitySchema'] if i['name'] == name), None)
    if not item:
        return err(1, f'Ukendt felt {name}')
    if item.get('regex') and not re.fullmatch(item['regex']['regex'], value):
        return err(1, item['regex']['errorText'])
    return {'result': [{'name': name, 'value': value}], **err(0, 'OK')}


@route(MAIN + 'Typeahead')
def typeahead(h, b):
    words, v = S['typeahead'].get(b.get('name'), []), (b.get('value') or '').lower()
    hits = [w for w in words if w.lower().startswith(v)] + [w for w in words if v in w.lower() and not w.lower().startswith(v)]
    return {'match': hits[:b.get('maxNumberOfResults') or 50]}


# ---- form service ----
ATTR_DEFAULTS = {'isLocked': False, 'addParameterInLocationRequest': False, 'isRequired': False, 'parameterList': [], 'placeholder': '',
                 'defaultValue': None, 'description': '', 'phoneLocationRequired': False, 'screenTitle': None, 'nextAttributeID': None, 'attributeSettings': {}}


@route(FORM + 'GetAttribute')
def get_attribute(h, b):
    me(h)
    node = S['attributes'].get(b.get('nextAttributeID'))
    if not node:
        return {'attribute': None, **err(1, f"Ukendt attribut {b.get('nextAttributeID')}")}
    return {'attribute': {**ATTR_DEFAULTS, **node, 'attributeID': b['nextAttributeID']}}


@route(FORM + 'SearchAttributeValue')
def search_attribute_value(h, b):
    me(h)
    items = S['search'].get(b.get('attributeID'))
    if items is None:
        return {'data': [], 'total': 0, **err(1, 'Feltet kan ikke søges')}
    hits = [{'iconUrl': None, 'iconUri': None, **i} for i in items if (b.get('search') or '').lower() in i['text'].lower()]
    return {'data': hits, 'total': len(hits)}


@route(FORM + 'UploadForm')
def upload_form(h, b):
    u, uid, vals = me(h), b.get('uploadID'), b.get('attributeValues') or []
    unknown = [v.get('id') for v in vals if v.get('id') not in S['attributes']]
    if not uid or unknown:
        return err(1, f'Ugyldig upload: {unknown or "uploadID mangler"}')
    up = S['uploads'].setdefault(uid, {'owner': u['id'], 'values': vals, 'received': now()})
    return err(0, 'OK') if up['owner'] == u['id'] else err(1, 'Upload-id er allerede brugt')


# ---- file service, addresses ----
def upload_file(h, q):
    u = me(h)
    if not h.raw:
        return {'uploadResult': {'reference': '', 'statusCode': 1, 'statusText': 'Tom fil', 'url': ''}, **err(0, 'OK')}
    ref = hashlib.sha256(h.raw).hexdigest()[:24]
    S['files'].setdefault(ref, {'data': h.raw, 'type': h.headers.get('Content-Type') or 'application/octet-stream', 'owner': u['id'], 'time': now()})
    url = f"https://{h.headers.get('Host')}/FileServiceV1/DownloadHandler.ashx?reference={ref}"
    return {'uploadResult': {'reference': ref, 'statusCode': 0, 'statusText': 'OK', 'url': url}, **err(0, 'OK')}


def download_file(h, q):
    f = S['files'].get(q.get('reference', [''])[0])
    if not f:
        raise Reply(404, 'Filen findes ikke')
    return Reply(200, f['data'], f['type'])


def address_search(h, b):
    words = (b.get('query') or '').lower().replace(',', ' ').split()
    hits = []
    for i, a in enumerate(S['addresses']):
        text = f"{a['StreetName']} {a['StreetNumber']}, {a['PostCode']} {a['City']}"
        if words and all(w in text.lower() for w in words):
            hits.append({**a, **S['addressMunicipality'], 'FriendlyText': text, 'HasTransformationError': False, 'ID': str(i + 1), 'SubDivision': ''})
    hits = hits[:int(b.get('resultLimit') or 10)]
    if not hits:
        return {'Hits': [], 'BoundingBox': None, 'StatusCode': 100, 'StatusText': 'Ingen adresser fundet'}
    xs, ys = [a['X'] for a in hits], [a['Y'] for a in hits]
    return {'Hits': hits, 'BoundingBox': {'X1': min(xs), 'X2': max(xs), 'Y1': min(ys), 'Y2': max(ys)}, 'StatusCode': 0, 'StatusText': 'OK'}


# ---- auth server, sign-in portal ----
def authenticate(h, b):
    if b.get('strategy') == 'jwt':
        return {'accessToken': issue(me_token(b.get('accessToken') or '')['id'])}
    u = find(b.get('username'))
    if not u or u['password'] != b.get('password'):
        raise Reply(401, {'message': 'Invalid login'})
    if not u['isVerified']:
        raise Reply(401, {'message': "User's email is not yet verified."})
    return {'accessToken': issue(u['id'])}


def logon_config(h, q, app_config_id):
    c = S['logonConfigs'].get(app_config_id)
    if not c:
        raise Reply(404, {'errors': {'ByAppConfigId': [f'Ingen login-konfiguration for {app_config_id}']}})
    return c


def mail(u, what):
    u['verifyToken'] = secrets.token_hex(8)
    print(f"mail to {u['username']}: {what} https://urm.vendor.example/Users/Verify?token={u['verifyToken']}", flush=True)


def password_reset(h, b):
    u = find(b.get('username'))
    if not u:
        raise Reply(404, 'User not found')
    if not u['isVerified']:
        raise Reply(403, 'User is not verified')
    S['passwordResets'].append({'userId': u['id'], 'time': now()})
    return Reply(200, 'Password reset email sent')


def new_user(name, password, anonymous, identity):
    n = seq()
    u = {'id': f'u{n}', 'username': name, 'password': password, 'anonymous': anonymous, 'isVerified': anonymous,
         'customerId': next(iter(S['logonConfigs'].values()))['customerId'], 'identity': identity, 'deviceTokens': []}
    S['users'][u['id']] = u
    return u


def register(h, b):
    if b.get('anonymous'):
        u = new_user(f'anonymous-{secrets.token_hex(4)}', b.get('password') or '', True, {})
    else:
        name = (b.get('email') or '').strip().lower()
        if not name or not b.get('password'):
            raise Reply(400, {'message': 'email and password are required'})
        if find(name):
            raise Reply(409, {'message': 'User already exists'})
        names = [i['name'] for i in S['identitySchema'] if i['name'] != 'password']
        u = new_user(name, b['password'], False, {'email': name, **{k: v for k, v in b.items() if k in names and isinstance(v, str)}})
        mail(u, 'confirm your e-mail')
    return {'id': u['id'], 'userName': u['username'], 'email': u['identity'].get('email', ''), 'anonymous': u['anonymous'], 'isVerified': u['isVerified']}


def auth_management(h, b):
    if b.get('action') != 'resendVerifySignup':
        raise Reply(400, f"Unknown action {b.get('action')}")
    u = find((b.get('value') or {}).get('email'))
    if not u:
        raise Reply(404, 'User not found')
    if u['isVerified']:
        raise Reply(400, 'User is already verified')
    mail(u, 'confirm your e-mail')
    return Reply(200, 'Verification email sent')


def verify_email(h, q):
    u = next((u for u in S['users'].values() if u.get('verifyToken') and u['verifyToken'] == q.get('token', [''])[0]), None)
    if not u:
        raise Reply(404, 'Unknown or used link')
    u.update(isVerified=True, verifyToken=None)
    return Reply(200, '<html><body><p>Din e-mail er bekræftet.</p></body></html>', 'text/html; charset=utf-8')


def check_anonymous(h, q):
    u = me(h)
    return {'anonymous': u['anonymous'], 'id': u['id']}


def delete_account(h, q, uid=None):
    u = me(h)
    if uid and uid != u['id']:
        raise Reply(403, 'Not your account')
    del S['users'][u['id']]
    for table, key in (('sessions', None), ('tips', 'owner')):
        for k in [k for k, v in S[table].items() if (v[key] if key else v) == u['id']]:
            del S[table][k]
    return Reply(200, 'Account deleted')


def complete_web_login(h, q):
    st = S['states'].pop(q.get('state', [''])[0], None)
    if not st or st['exp'] < now() or st['userId'] not in S['users']:
        raise Reply(401, {'message': 'Invalid or used login state'})
    return {'accessToken': issue(st['userId'])}


PAGE = ('<!DOCTYPE html><html><head><meta name="viewport" content="width=device-width"><title>Log ind</title></head><body><h1>Log ind</h1>'
        '<p style="color:#b00">{error}</p><form method="post" action="/login?{query}"><label>E-mail <input id="username" name="username" type="email" value="{user}"></label><br>'
        '<label>Adgangskode <input id="current-password" name="password" type="password"></label><br><button type="submit">Log ind</button></form></body></html>')


def login_page(h, q, error=''):
    query = urlencode({'configuration': q.get('configuration', [''])[0]})
    body = PAGE.format(error=html.escape(error), query=html.escape(query), user=html.escape(h.form.get('username', [''])[0] if h.form else ''))
    return Reply(200, body, 'text/html; charset=utf-8')


def login_submit(h, q):
    cfg = next((c for c in S['logonConfigs'].values() if c['id'] == q.get('configuration', [''])[0]), None)
    if not cfg:
        return login_page(h, q, 'Ukendt login-konfiguration')
    u = find(h.form.get('username', [''])[0])
    if not u or u['password'] != h.form.get('password', [''])[0] or u['customerId'] != cfg['customerId']:
        return login_page(h, q, 'Forkert e-mail eller adgangskode')
    if not u['isVerified']:
        return login_page(h, q, 'Din e-mail er ikke bekræftet endnu')
    state = secrets.token_urlsafe(16)
    S['states'][state] = {'userId': u['id'], 'exp': now() + 300}
    return Reply(302, '', 'text/html', {'Location': 'https://app.auth.portal.example/completelogin?' + urlencode({'state': state})})


# ---- notification, version and environment servers ----
def device_key(b): return '|'.join(str(b.get(k, '')) for k in ('userIdent', 'deviceId', 'appName', 'bundleId'))


def register_device(h, b):
    if not b.get('userIdent'):
        raise Reply(400, '"userIdent is required"', 'application/json')
    S['devices'][device_key(b)] = {**b, 'time': now()}
    return Reply(200, '"registered"', 'application/json')


def unregister_device(h, b):
    if not S['devices'].pop(device_key(b), None):
        raise Reply(404, '"UserIdent not found"', 'application/json')
    return Reply(200, '"deleted"', 'application/json')


def app_version(h, q):
    sent = h.headers.get('x-app-version')
    if not sent:
        raise Reply(400, {'message': 'x-app-version header missing'})
    v = S['versions'].get(h.headers.get('x-bundle-id'), S['versions']['default'])
    num = lambda s: tuple(int(x) for x in re.findall(r'\d+', s))
    return {'update_available': num(sent) < num(v['current']), 'force_update': num(sent) < num(v['minimum'])}


# Routes by method and path; all hosts share one state, and no two hosts share a path.
ROUTES = [('POST', r'/FileServiceV1/UploadHandler\.ashx', upload_file, False), ('GET', r'/FileServiceV1/DownloadHandler\.ashx', download_file, False),
          ('POST', r'/LocationServiceV1/AddressServiceV2\.svc/Search', address_search, True),
          ('POST', r'/authentication', authenticate, True), ('GET', r'/LogonConfiguration/ByAppConfigId/([^/]+)', logon_config, False),
          ('POST', r'/Users/SendPasswordResetEmail', password_reset, True), ('POST', r'/users', register, True),
          ('POST', r'/authManagement', auth_management, True), ('GET', r'/Users/Verify', verify_email, False),
          ('GET', r'/Users/IsAnonymous', check_anonymous, False), ('DELETE', r'/Users/DeleteAccount|/users/([^/]+)', delete_account, False),
          ('GET', r'/CompleteLogin', complete_web_login, False), ('GET', r'/login', login_page, False), ('POST', r'/login', login_submit, False),
          ('GET', r'/completelogin', lambda h, q: Reply(200, '<html><body><p>Logger ind…</p></body></html>', 'text/html; charset=utf-8'), False),
          ('POST', r'/DeviceRegistration', register_device, True), ('DELETE', r'/DeviceRegistration', unregister_device, True),
          ('GET', r'/AppVersion', app_version, False), ('GET', r'/Environments', lambda h, q: S['environments'], False)]


class Handler(BaseHTTPRequestHandler):
    def handle_any(self):
        url = urlparse(self.path)
        self.raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        q = parse_qs(url.query)
        self.form = parse_qs(self.raw.decode('utf-8', 'replace')) if 'form-urlencoded' in (self.headers.get('Content-Type') or '') else {}
        try:
            with LOCK:
                out = self.dispatch(url.path.rstrip('/') or '/', q)
            out = out if isinstance(out, Reply) else Reply(200, out)
        except Reply as r:
            out = r
        except (ValueError, KeyError, TypeError, AttributeError) as e:
            out = Reply(400, err(400, f'Ugyldig forespørgsel: {e!r}'))
        status, body, ctype, headers = out.args
        if not isinstance(body, (bytes, str)):
            body, ctype = json.dumps(body, ensure_ascii=False), 'application/json; charset=utf-8'
        body = body.encode() if isinstance(body, str) else body
        self.send_response(status)
        for k, v in {'Content-Type': ctype, 'Content-Length': str(len(body)), **headers}.items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def dispatch(self, path, q):
        body = lambda: json.loads(self.raw or b'{}')
        if self.command == 'POST' and path in API:
            return {**err(0, 'OK'), **API[path](self, body())}
        for method, pattern, fn, takes_json in ROUTES:
            m = re.fullmatch(pattern, path)
            if m and method == self.command:
                return fn(self, body() if takes_json else q, *m.groups())
        if self.command == 'GET' and path in S['static']:
            return Reply(200, S['static'][path][1], S['static'][path][0])
        raise Reply(404, err(404, f'Ukendt adresse {self.command} {path}'))

    do_GET = do_POST = do_DELETE = handle_any


def tls_context(tls_dir):
    d = Path(tls_dir)
    cert, key, store = d / 'cert.pem', d / 'key.pem', d / 'truststore.jks'
    if not cert.exists() or cert.stat().st_mtime < (HERE / 'hosts').stat().st_mtime:
        d.mkdir(parents=True, exist_ok=True)
        hosts = [line.split()[1] for line in (HERE / 'hosts').read_text().splitlines() if line.strip() and not line.startswith('#')]
        subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650', '-subj', '/CN=stand-in servers', '-keyout', key, '-out', cert,
                        '-addext', 'subjectAltName=' + ','.join('DNS:' + h for h in hosts)], check=True, capture_output=True)
        store.unlink(missing_ok=True)
    if not store.exists():
        subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'stand-in', '-file', cert, '-keystore', store, '-storepass', 'changeit'], check=True, capture_output=True)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    return ctx




if __name__ == '__main__':
    ap = argparse.ArgumentParser(description=__doc__, formatter_class=argparse.RawDescriptionHelpFormatter)
    ap.add_argument('--port', type=int, default=443)
    ap.add_argument('--bind', default='127.0.0.1')
    ap.add_argument('--tls-dir', default=str(HERE.parents[1] / 'target' / 'stub-tls'))
    ap.add_argument('--data', default=str(HERE / 'data.json'))
    args = ap.parse_args()
    S.update(json.loads(Path(args.data).read_text(encoding='utf-8')))
    srv = ThreadingHTTPServer((args.bind, args.port), Handler)
    srv.daemon_threads = True
    srv.socket = tls_context(args.tls_dir).wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
    print(f'serving https on {args.bind}:{args.port}', flush=True)
    srv.serve_forever()
