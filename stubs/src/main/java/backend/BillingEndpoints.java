/*
 * Part of the backend stand-in (see BackendServer): in-app products, purchases and receipts, and the
 * console's public key. It answers unpaid: a purchase attempt is declined unless a test's own call
 * approved it, and the purchases list holds only what such calls paid, sealed for the key that the
 * console registered.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer.Call;
import backend.BackendServer.Gamer;
import backend.BackendServer.Product;
import backend.BackendServer.Reply;

class BillingEndpoints implements BackendServer.Endpoints {
    private final SecureRandom random = new SecureRandom();

    @Override
    public Reply handle(BackendServer server, Call call) throws GeneralSecurityException {
        boolean mine = call.is("GET", "api", "v1", "developers", "*", "products")
                || call.is("PUT", "api", "v1", "gamers", "key")
                || call.is("GET", "api", "v1", "games", "*", "purchases")
                || call.is("POST", "api", "v1", "games", "*", "purchases")
                || call.is("POST", "api", "v1", "developers", "*", "purchases");
        if (!mine) {
            return null;
        }
        Gamer gamer = server.gamer(call);
        if (gamer == null) {
            return BackendServer.unauthorized();
        }
        String owner = call.path[3];
        if (call.is("GET", "api", "v1", "developers", "*", "products")) {
            String only = call.params.get("only");
            List<Object> list = new ArrayList<Object>();
            for (Product product : server.products.getOrDefault(owner, new ArrayList<Product>())) {
                if (only == null || only.isEmpty() || ("," + only + ",").contains("," + product.identifier + ",")) {
                    list.add(Json.obj("identifier", product.identifier, "name", product.name,
                            "price", product.price, "type", product.type));
                }
            }
            return BackendServer.ok(Json.obj("currency", "USD", "developerName", owner, "products", list));
        }
        if (call.is("PUT", "api", "v1", "gamers", "key")) {
            if (!gamer.password.equals(call.params.get("gamer[password]"))) {
                return BackendServer.error(401, 2001, "Invalid username or password");
            }
            String key = call.params.get("gamer[key]");
            if (key == null || !key.contains("BEGIN PUBLIC KEY")) {
                return BackendServer.error(422, 4022, "gamer[key] must be a PEM public key");
            }
            publicKey(key);
            gamer.publicKey = key;
            return BackendServer.ok(Json.obj());
        }
        if (gamer.publicKey == null) {
            return BackendServer.error(400, 9000, "No key is registered for this console");
        }
        PublicKey key = publicKey(gamer.publicKey);
        if (call.method.equals("GET")) {
            List<Object> receipts = new ArrayList<Object>();
            for (String paid : gamer.purchases) {
                if (paid.startsWith(owner + "/")) {
                    receipts.add(Json.obj("identifier", paid.substring(owner.length() + 1), "gamer", gamer.uuid));
                }
            }
            return BackendServer.ok(seal(Json.write(Json.obj("purchases", receipts)), key));
        }
        // A purchase: the request must be sealed with the console's private key. Its order is sealed
        // for the developer, so the product is the one that a test approved.
        open(call.params, key);
        for (String product : gamer.approved) {
            if (product.startsWith(owner + "/")) {
                gamer.approved.remove(product);
                if (gamer.purchases.contains(product)) {
                    return BackendServer.error(409, 2023, "Already purchased");
                }
                gamer.purchases.add(product);
                return BackendServer.ok(seal(Json.write(Json.obj("identifier",
                        product.substring(owner.length() + 1), "gamer", gamer.uuid)), key));
            }
        }
        return BackendServer.error(402, 2013, "Payment declined");
    }

    private static PublicKey publicKey(String pem) throws GeneralSecurityException {
        String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }

    /** Encrypts with a fresh AES key, itself encrypted for the holder of the private key. */
    private Map<String, Object> seal(String text, PublicKey key) throws GeneralSecurityException {
        byte[] aes = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(aes);
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aes, "AES"), new IvParameterSpec(iv));
        byte[] blob = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, key);
        Base64.Encoder b64 = Base64.getEncoder();
        return Json.obj("key", b64.encodeToString(rsa.doFinal(aes)), "iv", b64.encodeToString(iv),
                "blob", b64.encodeToString(blob));
    }

    /** Opens a request sealed by the console: its AES key was encrypted with the private key. */
    private static String open(Map<String, String> params, PublicKey key) throws GeneralSecurityException {
        Base64.Decoder b64 = Base64.getMimeDecoder();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        byte[] aes = rsa.doFinal(b64.decode(params.get("key")));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aes, "AES"), new IvParameterSpec(b64.decode(params.get("iv"))));
        return new String(cipher.doFinal(b64.decode(params.get("blob"))), StandardCharsets.UTF_8);
    }
}
