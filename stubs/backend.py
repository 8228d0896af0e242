#!/usr/bin/env python3
"""Stand-in for the app's backend (a FastAPI server this machine can't have), for runs and tests.

It serves only the calls that SgcVendasApi makes, from the data file backend-data.json, and does the
real work in memory: checks the branch token (X-Api-Token) and the operator's password, issues access
tokens, lists sellers and products, searches customers, and records orders, lowering the stock.
It listens on 127.0.0.1 and prints its base URL on the first line of its output.

usage: python3 stubs/backend.py [--port N] [--data FILE] [--orders FILE]
  --port 0 (the default) takes a free port; --orders appends each recorded order to FILE as a JSON line."""
import argparse, json, os, secrets, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

parser = argparse.ArgumentParser()
parser.add_argument('--port', type=int, default=0)
parser.add_argument('--data', default=os.path.join(os.path.dirname(os.path.abspath(__file__)), 'backend-data.json'))
parser.add_argument('--orders')
args = parser.parse_args()

with open(args.data, encoding='utf-8') as f:
    data = json.load(f)
branches = {b['token']: b['nome'] for b in data['filiais']}
access_tokens = {}  # access token -> branch token
products = {p['id']: p for p in data['produtos']}
orders = []
lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body):
        raw = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def branch(self, access_ok=False):
        token = self.headers.get('X-Api-Token', '')
        if token in branches:
            return token
        if access_ok and token in access_tokens:
            return access_tokens[token]
        self.reply(401, {'detail': 'Token inválido.'})
        return None

    def body(self):
        try:
            return json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'null')
        except ValueError:
            return None

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == '/api/v1/vendedores/':
            if self.branch(access_ok=True):
                self.reply(200, data['vendedores'])
        elif url.path == '/api/v1/sgcvendas/products/':
            if self.branch():
                with lock:
                    self.reply(200, list(products.values()))
        elif url.path == '/api/v1/customers/search':
            if self.branch():
                params = parse_qs(url.query)
                query = params.get('query', [''])[0].strip().lower()
                limit = int(params.get('limit', ['50'])[0])
                found = [c for c in data['clientes']
                         if query in c['nome_razao'].lower() or query in c['cpf_cnpj'].lower()]
                self.reply(200, found[:limit])
        else:
            self.reply(404, {'detail': 'Not Found'})

    def do_POST(self):
        if self.path == '/api/v1/sgcvendas/auth/login':
            token = self.branch()
            if not token:
                return
            body = self.body() or {}
            op = next((o for o in data['operadores']
                       if o['operador'] == body.get('operador') and o['senha'] == body.get('senha')), None)
            if op is None:
                self.reply(401, {'detail': 'Operador ou senha inválidos.'})
                return
            access = secrets.token_hex(16)
            access_tokens[access] = token
            self.reply(200, {'operador': op['operador'], 'cargo': op['cargo'], 'situacao': op['situacao'],
                             'access_token': access, 'filial_nome': branches[token]})
        elif self.path == '/api/v1/sgcvendas/orders/':
            if not self.branch():
                return
            order = self.body()
            if not isinstance(order, dict) or not order.get('itens'):
                self.reply(422, {'detail': 'Pedido sem itens.'})
                return
            with lock:
                for item in order['itens']:
                    product = products.get(item.get('produto_id'))
                    if product is None:
                        self.reply(404, {'detail': 'Produto %s não encontrado.' % item.get('produto_id')})
                        return
                    if item['quantidade'] > product['estoque_disponivel']:
                        self.reply(409, {'detail': 'Estoque insuficiente: %s.' % product['nome']})
                        return
                for item in order['itens']:
                    products[item['produto_id']]['estoque_disponivel'] -= item['quantidade']
                order['pedido_id'] = len(orders) + 1
                orders.append(order)
                if args.orders:
                    with open(args.orders, 'a', encoding='utf-8') as f:
                        f.write(json.dumps(order, ensure_ascii=False) + '\n')
            self.reply(200, {'status': 'ok', 'pedido_id': order['pedido_id'],
                             'message': 'Pedido %d registrado.' % order['pedido_id']})
        else:
            self.reply(404, {'detail': 'Not Found'})

    def log_message(self, *a):
        pass


server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
print('http://127.0.0.1:%d/' % server.server_port, flush=True)
server.serve_forever()
