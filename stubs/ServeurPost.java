/*
 * Stand-in du serveur REST de la plateforme de dépôt (JDK seul), à l'écoute sur 127.0.0.1.
 *
 * Usage : java stubs/ServeurPost.java <port> <dossier des dépôts> <jeton> [dossier des enregistrements, "recus" par défaut]
 *
 * Le dépôt N est fait de N.html (son document XHTML, qui sert aussi de bordereau) et de N.dat (son fichier EBICS).
 * Toute requête dont l'en-tête X-Auth-Token n'est pas le jeton reçoit 401, un dépôt inconnu 404.
 *  GET  .../N/bordereau                 le document en Base64
 *  GET  .../N/...                       le fichier EBICS compressé en gzip si le client accepte application/zip,
 *                                       sinon le document en Base64
 *  GET  ...?idsDepots=1,2               un lot : un ZIP des N.dat dans l'ordre demandé si le client accepte
 *                                       application/zip, sinon {"bordereaux":[{"idDepot":N,"bordereau":"<Base64>"}]}
 *  POST ...?certificatAction=...        un certificat : enregistré, répond {"orderData":"<Base64>"} (octets
 *                                       aléatoires, gardés à côté du certificat)
 *  POST .../N/...                       la signature (ou l'annulation, signature "-1") du dépôt N
 *  POST (sans numéro de dépôt)          un lot de signatures, ou la signature de l'orderData du dernier certificat
 * Chaque envoi est enregistré dans un fichier à lui, numéroté dans l'ordre d'arrivée.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ServeurPost {

	private static final Pattern ID_DEPOT = Pattern.compile("/(\\d+)(/|$)");

	private static Path depots;
	private static Path recus;
	private static String jeton;
	private static AtomicInteger compteur;
	private static int dernierCertificat = 0;

	public static void main(String[] args) throws IOException {
		depots = Path.of(args[1]);
		jeton = args[2];
		recus = Path.of(args.length > 3 ? args[3] : "recus");
		Files.createDirectories(recus);
		try (var fichiers = Files.list(recus)) {
			compteur = new AtomicInteger((int) fichiers.count());
		}

		HttpServer serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		serveur.createContext("/", echange -> {
			try {
				traiter(echange);
			}
			catch (Exception e) {
				e.printStackTrace();
				repondre(echange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		serveur.start();
		System.out.println("ServeurPost sur http://127.0.0.1:" + serveur.getAddress().getPort() + " - dépôts " + depots + " - enregistrements " + recus);
	}

	private static void traiter(HttpExchange echange) throws IOException {
		String chemin = echange.getRequestURI().getPath();
		String requete = echange.getRequestURI().getQuery() == null ? "" : echange.getRequestURI().getQuery();
		System.out.println(echange.getRequestMethod() + " " + echange.getRequestURI());

		if (!jeton.equals(echange.getRequestHeaders().getFirst("X-Auth-Token"))) {
			repondre(echange, 401, "text/plain", "Jeton refusé".getBytes(StandardCharsets.UTF_8));
			return;
		}

		Matcher matcher = ID_DEPOT.matcher(chemin);
		String idDepot = matcher.find() ? matcher.group(1) : null;
		String accept = String.valueOf(echange.getRequestHeaders().get("Accept"));
		boolean zip = accept.contains("application/zip");

		if ("GET".equals(echange.getRequestMethod())) {
			List<String> ids = requete.startsWith("idsDepots=") ? List.of(requete.substring(10).split(",")) : (idDepot == null ? List.of() : List.of(idDepot));
			for (String id : ids) {
				if (!Files.isRegularFile(depots.resolve(id + ".html")) || !Files.isRegularFile(depots.resolve(id + ".dat"))) {
					repondre(echange, 404, "text/plain", ("Dépôt inconnu : " + id).getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			if (ids.isEmpty()) {
				repondre(echange, 404, "text/plain", "Aucun dépôt".getBytes(StandardCharsets.UTF_8));
			}
			else if (requete.startsWith("idsDepots=")) {
				if (zip) {
					ByteArrayOutputStream sortie = new ByteArrayOutputStream();
					try (ZipOutputStream zos = new ZipOutputStream(sortie)) {
						for (String id : ids) {
							zos.putNextEntry(new ZipEntry(id + ".dat"));
							zos.write(Files.readAllBytes(depots.resolve(id + ".dat")));
							zos.closeEntry();
						}
					}
					repondre(echange, 200, "application/zip", sortie.toByteArray());
				}
				else {
					List<String> bordereaux = new ArrayList<>();
					for (String id : ids) {
						bordereaux.add("{\"idDepot\":" + Integer.parseInt(id) + ",\"bordereau\":\"" + document(id) + "\"}");
					}
					repondre(echange, 200, "application/json", ("{\"bordereaux\":[" + String.join(",", bordereaux) + "]}").getBytes(StandardCharsets.UTF_8));
				}
			}
			else if (zip && !chemin.endsWith("/bordereau")) {
				ByteArrayOutputStream sortie = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(sortie)) {
					gz.write(Files.readAllBytes(depots.resolve(idDepot + ".dat")));
				}
				repondre(echange, 200, "application/gzip", sortie.toByteArray());
			}
			else {
				repondre(echange, 200, "text/plain", document(idDepot).getBytes(StandardCharsets.US_ASCII));
			}
			return;
		}

		// POST : signature, annulation, lot de signatures ou certificat
		byte[] corps = echange.getRequestBody().readAllBytes();
		String texte = new String(corps, StandardCharsets.UTF_8);
		int numero = compteur.incrementAndGet();
		String reponse = "{}";
		String nom;
		if (requete.contains("certificatAction=")) {
			byte[] orderData = new byte[64];
			new SecureRandom().nextBytes(orderData);
			Files.write(recus.resolve(numero + "-certificat.orderData"), orderData);
			dernierCertificat = numero;
			nom = numero + "-certificat.json";
			reponse = "{\"orderData\":\"" + Base64.getEncoder().encodeToString(orderData) + "\"}";
		}
		else if (idDepot != null) {
			if (!Files.isRegularFile(depots.resolve(idDepot + ".html"))) {
				repondre(echange, 404, "text/plain", ("Dépôt inconnu : " + idDepot).getBytes(StandardCharsets.UTF_8));
				return;
			}
			nom = numero + (texte.contains("\"signature\":\"-1\"") ? "-annulation-" : "-signature-") + idDepot + ".json";
		}
		else if (texte.contains("\"listeSignatures\"")) {
			nom = numero + "-lot.json";
		}
		else {
			nom = numero + "-signature-certificat-" + dernierCertificat + ".json";
		}
		Files.write(recus.resolve(nom), corps);
		System.out.println("  enregistré : " + nom);
		repondre(echange, 200, "application/json", reponse.getBytes(StandardCharsets.UTF_8));
	}

	private static String document(String id) throws IOException {
		return Base64.getEncoder().encodeToString(Files.readAllBytes(depots.resolve(id + ".html")));
	}

	private static void repondre(HttpExchange echange, int code, String type, byte[] contenu) throws IOException {
		echange.getResponseHeaders().set("Content-Type", type);
		echange.sendResponseHeaders(code, contenu.length);
		try (OutputStream os = echange.getResponseBody()) {
			os.write(contenu);
		}
	}

}
