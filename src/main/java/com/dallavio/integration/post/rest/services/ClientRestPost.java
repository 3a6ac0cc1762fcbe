/*
 * Sends HTTP GET and POST requests through HttpURLConnection and returns each outcome as a
 * ClientRestReponsePost, or streams a GET body straight into a file. Callers configure an instance
 * first: InitProxy sets the security mode and an optional HTTP proxy with credentials, and
 * AddHeader and AddHttpProperty queue request properties that later requests reuse until cleared.
 * Every request method follows the same steps: optionally replace the JVM-wide TLS defaults, open
 * the connection (through the proxy when one is set), apply the queued properties and the read
 * timeout, then read the body. The static context is shared by all instances and receives download
 * progress notifications.
 */
package com.dallavio.integration.post.rest.services;

import com.dallavio.integration.post.app.ObservableContext;
import com.dallavio.signature.integration.ProxyConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientRestPost
{
    /**
     * Read timeout in milliseconds (60000 is one minute) applied to every request; it is static
     * and not final, so a change affects all instances, and no connect timeout is set with it.
     */
    public static int TIMEOUT = 60000;
    /**
     * Maximum bytes per read in WriteDataResponseToFile; the buffer there is one byte larger, but
     * reads never fill the extra byte.
     */
    public static int BUFFER_SIZE = 1024;
    private final Logger log = LoggerFactory.getLogger(ClientRestPost.class);

    /**
     * Header names and values live in two parallel lists: entry i of the key list pairs with entry
     * i of the value list. AddHeader and ClearHeader always change both lists together, so their
     * lengths stay equal.
     */
    private List<String>                        listHeaderKey = new ArrayList<String>();
    private List<String>                        listHeaderValue = new ArrayList<String>();
    /**
     * Same parallel-list rule as the headers, but only HttpPOST applies these, and it uses
     * setRequestProperty, so each one replaces rather than adds.
     */
    private List<String>                        listHttpPropertyKey = new ArrayList<String>();
    private List<String>                        listHttpPropertyValue = new ArrayList<String>();
    /**
     * Only SECURITY_NONE changes behaviour: with it, each request first installs the permissive
     * TLS defaults in DesactiverSSLVerification, and any other value leaves the JVM defaults
     * untouched.
     */
    private ProxyConfig.enumSecurityMode        securityMode = ProxyConfig.enumSecurityMode.SECURITY_VERIF_SSL;
    /**
     * Null means direct connections; only the proxy overloads of InitProxy set it, and nothing
     * here resets it to null.
     */
    private Proxy                               proxy = null;
    private Authenticator                       authenticator = null;

    /**
     * Static, so one progress context is shared by every instance and every download in the
     * process; while it is null, files are written without notification.
     */
    private static ObservableContext            context = null;

    /**
     * Changes only the security mode; a proxy or default authenticator set by an earlier call
     * stays in place.
     */
    public void InitProxy(ProxyConfig.enumSecurityMode pSecurityMode)
    {
        securityMode = pSecurityMode;
    }

    public void InitProxy(ProxyConfig.enumSecurityMode pSecurityMode, String pUrlProxy, int pPort)
    {
        securityMode = pSecurityMode;
        // The proxy is always of HTTP type; the InetSocketAddress constructor tries to resolve the
        // host at once, and a port outside 0..65535 throws IllegalArgumentException.
        this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(pUrlProxy, pPort));
    }

    public boolean IsProxyConfig()
    {
        return (proxy != null);
    }

    public static void InitObservableContext(ObservableContext pContext)
    {
        context = pContext;
    }

    public void InitProxy(ProxyConfig.enumSecurityMode pSecurityMode, String pUrlProxy, int pPort, String pIdent, String pMdp)
    {
        // Delegates to the three-argument overload so the mode and proxy are set exactly as they
        // are without credentials.
        InitProxy(pSecurityMode, pUrlProxy, pPort);

        authenticator = new Authenticator()
        {
            @Override
            public PasswordAuthentication getPasswordAuthentication()
            {
                // Runs each time credentials are requested, not at setup, so a null pMdp fails
                // with NullPointerException only at that moment.
                return (new PasswordAuthentication(pIdent, pMdp.toCharArray()));
            }
        };

        // setDefault is process-wide: it replaces any earlier default and answers authentication
        // challenges for all HttpURLConnection use in the JVM, not only for this instance.
        Authenticator.setDefault(authenticator);
    }

    /*************************************************************************
     * DESACTIVATION DU CONTROLE SSL
     *************************************************************************/
    private void DesactiverSSLVerification()
    {
        // Returns early for every mode except SECURITY_NONE, so with the default mode this method
        // changes nothing.
        if (!ProxyConfig.enumSecurityMode.SECURITY_NONE.equals(securityMode))
        {
            // Controle SSL actif
            log.debug("Contrôle SSL actif");
            return;
        }

        log.debug("Desactivation des contrôles SSL");

        SSLContext sc = null;
        // The checks in this trust manager only log and never throw, so every certificate chain is
        // accepted.
        X509TrustManager[] trustAllCerts = new X509TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                        log.debug("checkClientTrusted()");
                        if (certs != null) {
                            for (int i = 0; i < certs.length; i++) {
                                log.debug("checkClientTrusted : ", certs[i].getSerialNumber());
                                log.debug("checkClientTrusted : ", certs[i].toString());
                            }
                        }
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) {
                        log.debug("checkServerTrusted()");
                        if (certs != null) {
                            for (int i = 0; i < certs.length; i++) {
                                log.debug("checkServerTrusted : ", certs[i].getSerialNumber());
                                log.debug("checkServerTrusted : ", certs[i].toString());
                            }
                        }
                    }
                }
        };

        try
        {
            sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());

            // Both setters change static defaults of HttpsURLConnection, so they apply to every
            // HTTPS connection opened afterwards in the JVM, by any code. Nothing in this class
            // restores the earlier defaults, even if the mode is changed later.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            // Returning true for every host removes the match between the certificate and the
            // requested host name.
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
            {
                @Override
                public boolean verify(String hostname, SSLSession session)
                {
                    return true;
                }
            });
        }
        catch (KeyManagementException e)
        {
            // If the context cannot be created or initialised, the error is only printed and the
            // request goes on with whatever defaults were already installed.
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends without checking for an existing key, so adding the same name twice sends both
     * values.
     */
    public void AddHeader(String pCle, String pValeur)
    {
        listHeaderKey.add(pCle);
        listHeaderValue.add(pValeur);
    }

    public void ClearHeader()
    {
        listHeaderKey.clear();
        listHeaderValue.clear();
    }

    /**
     * A repeated key is stored twice, but the later setRequestProperty call replaces the earlier
     * one, so the last value wins.
     */
    public void AddHttpProperty(String pCle, String pValeur)
    {
        listHttpPropertyKey.add(pCle);
        listHttpPropertyValue.add(pValeur);
    }

    public void ClearHttpProperty()
    {
        listHttpPropertyKey.clear();
        listHttpPropertyValue.clear();
    }

    /**
     * Performs a GET with the queued headers, but not the HTTP properties, and streams the body
     * into pFichier; the response carries the status and content type but no data. It returns -1
     * for a malformed URL and -2 for any other exception. Because getInputStream throws on an HTTP
     * error status, a 4xx or 5xx reply also comes back as -2, and pFichier is not touched.
     */
    public ClientRestReponsePost HttpTelecharger(String pUrl, File pFichier)
    {
        HttpURLConnection   connection = null;
        URL                 url = null;
        ClientRestReponsePost reponse = null;

        try
        {
            // Runs before the connection object is created, because an HttpsURLConnection takes
            // the default socket factory and verifier when it is built.
            DesactiverSSLVerification();

            url = new URL(pUrl);
            if (proxy == null)
            {
                connection = (HttpURLConnection) url.openConnection();
            }
            else
            {
                connection = (HttpURLConnection) url.openConnection(proxy);
            }

            connection.setAllowUserInteraction(true);
            // Headers and timeout must be set before getInputStream, which actually connects;
            // adding request properties after that throws IllegalStateException.
            addHeaders(connection);

            if (connection != null)
            {
                connection.setReadTimeout(TIMEOUT);
            }

            // The status is read only after the whole body has been written to the file.
            WriteDataResponseToFile(connection.getInputStream(), pFichier);
            reponse = new ClientRestReponsePost(connection);
            connection.disconnect();
            return reponse;
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            log.error("HttpGET("+pUrl+")");
            log.error(e.getMessage(), e);
            return new ClientRestReponsePost(-1, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("HttpGET("+pUrl+")");
            log.error(e.getMessage(), e);
            return new ClientRestReponsePost(-2, "");
        }
    }

    /**
     * Reads the stream to its end into memory, at most 250 bytes per read into a 255-byte array; a
     * 600-byte body could arrive as reads of 250, 250 and 100. It returns null for a null stream
     * and an empty array for an empty body, and it logs and rethrows an IOException.
     */
    private byte[] WriteDataResponseToBuffer(InputStream pStreamData) throws IOException
    {
        BufferedInputStream bufferedReader;
        int                 lg = 0;
        byte[]              buffer = new byte[255];

        if (pStreamData == null)
        {
            return null;
        }

        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bufferedReader = new BufferedInputStream(pStreamData);

            if (bufferedReader != null)
            {
                lg = bufferedReader.read(buffer, 0, 250);

                // read returns -1 at end of stream and cannot return 0 for a requested length of
                // 250, so the loop ends exactly at the end of the data.
                while (lg > 0)
                {
                    out.write(buffer, 0, lg);
                    lg = bufferedReader.read(buffer, 0, 250);
                }
            }

            return out.toByteArray();
        }
        catch (IOException e)
        {
            log.error(e.getMessage(), e);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Copies the stream into pFichier, which is created or truncated, in chunks of up to
     * BUFFER_SIZE bytes. When a context is set, it adds each chunk to the context's running byte
     * count and sends TELECHARGER_TAILLE notifications. A null stream returns before the file is
     * opened, so no file is created; try-with-resources closes the file, and the input stream is
     * left to the caller.
     */
    public void WriteDataResponseToFile(InputStream pStreamData, File pFichier) throws IOException
    {
        BufferedInputStream bufferedReader;
        int                 lg = 0;
        byte[]              buffer = new byte[BUFFER_SIZE+1];

        if (pStreamData == null)
        {
            return;
        }

        // Per-call counts of notifications already sent at each granularity; they start at zero on
        // every call, while the byte count held in the context is only ever added to here.
        int incrementPrecedent1000K = 0;
        int increment1000K = 0;
        int incrementPrecedent100K = 0;
        int increment100K = 0;
        int incrementPrecedent10K = 0;
        int increment10K = 0;

        try (FileOutputStream file = new FileOutputStream(pFichier))
        {
            bufferedReader = new BufferedInputStream(pStreamData);

            if (bufferedReader != null)
            {
                lg = bufferedReader.read(buffer, 0, BUFFER_SIZE);

                while (lg > 0)
                {
                    file.write(buffer, 0, lg);

                    if (context != null)
                    {
                        context.setTelechargerTailleFichierEnCours(context.getTelechargerTailleFichierEnCours() + lg);

                        // Notifications thin out as the total grows: below 10240 bytes every chunk
                        // notifies, then one per 10240-byte step, from 102400 one per 102400-byte
                        // step, and from 1024000 one per 1024000-byte step. For example, a total
                        // moving from 204000 to 205024 crosses from step 1 to step 2 of 102400 and
                        // notifies once.
                        if ((context.getTelechargerTailleFichierEnCours() / 1024000) > 0)
                        {
                            increment1000K = (context.getTelechargerTailleFichierEnCours() / 1024000);

                            if (increment1000K > incrementPrecedent1000K)
                            {
                                context.notifierObservateurs(ObservableContext.enumTypeNotification.TELECHARGER_TAILLE);
                                // The count rises by one per notification and at most one per
                                // chunk. If the context total was already large when this call
                                // began, say 5120000 (step 5), the next five chunks each notify
                                // until the count catches up.
                                incrementPrecedent1000K++;
                            }
                        }
                        else if ((context.getTelechargerTailleFichierEnCours() / 102400) > 0)
                        {
                            increment100K = (context.getTelechargerTailleFichierEnCours() / 102400);

                            if (increment100K > incrementPrecedent100K)
                            {
                                context.notifierObservateurs(ObservableContext.enumTypeNotification.TELECHARGER_TAILLE);
                                incrementPrecedent100K++;
                            }
                        }
                        else if ((context.getTelechargerTailleFichierEnCours() / 10240) > 0)
                        {
                            increment10K = (context.getTelechargerTailleFichierEnCours() / 10240);

                            if (increment10K > incrementPrecedent10K)
                            {
                                context.notifierObservateurs(ObservableContext.enumTypeNotification.TELECHARGER_TAILLE);
                                incrementPrecedent10K++;
                            }
                        }
                        else
                        {
                            // Below 10240 bytes there is no step count, so every chunk triggers a
                            // notification.
                            context.notifierObservateurs(ObservableContext.enumTypeNotification.TELECHARGER_TAILLE);
                        }
                    }

                    lg = bufferedReader.read(buffer, 0, BUFFER_SIZE);
                }
            }
        }
        catch (IOException e)
        {
            log.error(e.getMessage(), e);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Follows the same connection steps as HttpTelecharger but keeps the body in memory and
     * returns it in the response; HTTP properties are not applied. It returns -1 for a malformed
     * URL and -2 for anything else, including HTTP error statuses.
     */
    public ClientRestReponsePost HttpGET(String pUrl)
    {
        HttpURLConnection   connection = null;
        URL                 url = null;
        ClientRestReponsePost reponse = null;

        try
        {
            DesactiverSSLVerification();

            url = new URL(pUrl);

            if (proxy == null)
            {
                connection = (HttpURLConnection) url.openConnection();
            }
            else
            {
                connection = (HttpURLConnection) url.openConnection(proxy);
            }

            connection.setAllowUserInteraction(true);
            addHeaders(connection);

            if (connection != null)
            {
                connection.setReadTimeout(TIMEOUT);
            }

            byte[] buffer = WriteDataResponseToBuffer(connection.getInputStream());
            reponse = new ClientRestReponsePost(connection, buffer);
            connection.disconnect();
            return reponse;
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            log.error("HttpGET("+pUrl+")");
            log.error(e.getMessage(), e);
            return new ClientRestReponsePost(-1, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("HttpGET("+pUrl+")");
            log.error(e.getMessage(), e);
            return new ClientRestReponsePost(-2, "");
        }
    }

    /**
     * POSTs pData as the request body and returns the status, content type and buffered reply. It
     * applies both headers and HTTP properties, and it catches only IOException, so a null pData
     * or any other runtime exception reaches the caller instead of producing -2.
     */
    public ClientRestReponsePost HttpPOST(String pUrl, byte[] pData)
    {
        HttpURLConnection   connection = null;
        URL                 url = null;
        ClientRestReponsePost reponse = null;

        try
        {
            DesactiverSSLVerification();

            log.debug("URL----------");
            log.debug(pUrl);
            url = new URL(pUrl);

            if (proxy == null)
            {
                connection = (HttpURLConnection) url.openConnection();
            }
            else
            {
                connection = (HttpURLConnection) url.openConnection(proxy);
            }

            // Output mode and method must be set before getOutputStream, which opens the
            // connection and sends the request properties set up to that point.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setAllowUserInteraction(true);
            addHeaders(connection);
            // Applied after the headers, so a property with a header's name replaces the values
            // added there.
            addHttpProperty(connection);

            if (connection != null)
            {
                connection.setReadTimeout(TIMEOUT);
            }

            OutputStream os = connection.getOutputStream();
            os.write(pData);
            os.flush();

            // Reading the input stream completes the exchange and fetches the status; by then the
            // body written above has been sent.
            byte[] buffer = WriteDataResponseToBuffer(connection.getInputStream());
            reponse = new ClientRestReponsePost(connection, buffer);
            connection.disconnect();
            return reponse;
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            log.error("HttpPOST("+pUrl+")");
            log.error(e.getMessage(), e);
            return new ClientRestReponsePost(-1, "");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            log.error("HttpPOST("+pUrl+")");
            log.error(e.getMessage(), e);
            return new ClientRestReponsePost(-2, "");
        }
    }

    /**
     * addRequestProperty adds rather than replaces, so a repeated name becomes several values of
     * one header.
     */
    private void addHeaders(HttpURLConnection pConn) {
        for (int i = 0; i < listHeaderKey.size(); i++) {
            pConn.addRequestProperty(listHeaderKey.get(i), listHeaderValue.get(i));
        }
    }

    private void addHttpProperty(HttpURLConnection pConn) {
        for (int i = 0; i < listHttpPropertyKey.size(); i++) {
            pConn.setRequestProperty(listHttpPropertyKey.get(i), listHttpPropertyValue.get(i));
        }
    }
}
