/*
 * Compresses a stream to gzip bytes, decompresses gzip from a file or byte array into an in-memory
 * buffer, and extracts every zip entry into a new randomly named file under the user's home.
 * Failures are logged at info level and reported as an empty array, null or an empty list instead
 * of an exception.
 */
package com.dallavio.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GZipService {

	
	private final Logger log = LoggerFactory.getLogger(GZipService.class);
	
	public byte[] compresser(final InputStream is) {
        if (is == null) {
            log.warn("Tentative de compression d'un flux nul.");
            // A null stream gives an empty array, not a valid gzip, so decompresser rejects it.
            return new byte[]{};
        }

        try(final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            // Closing gzOut at the end of this inner block writes the gzip trailer before
            // toByteArray runs; reading earlier would give truncated output. The caller's stream
            // is closed here too.
            try (final BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
                 final GzipCompressorOutputStream gzOut = new GzipCompressorOutputStream(byteArrayOutputStream)) {

                final byte[] buffer = new byte[1024];
                int n = 0;
                while (-1 != (n = bufferedInputStream.read(buffer))) {
                    gzOut.write(buffer, 0, n);
                }
            } catch (IOException e) {
                log.info("Une erreur de compression du flux est apparue: {}", e.getMessage());
                return new byte[]{};
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            log.info("Une erreur de compression du flux est apparue: {}", e.getMessage());
            return new byte[]{};
        }

    }
	
	
	/**
	 * The returned stream is closed by the try block, but ByteArrayOutputStream ignores close, so
	 * toByteArray still returns the data. Input that is not gzip yields null.
	 */
	public ByteArrayOutputStream decompressionFichier(final File fichierGzip) {
        if (fichierGzip == null) {
            return null;
        }

        try (final BufferedInputStream buffStream = new BufferedInputStream(new FileInputStream(fichierGzip));
        		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final CompressorInputStream gzippedIn = new CompressorStreamFactory().createCompressorInputStream(CompressorStreamFactory.GZIP, buffStream)
            ) {
            final byte[] buffer = new byte[1024];
            int i;
            while ((i =gzippedIn.read(buffer)) != -1) {
            	byteArrayOutputStream.write(buffer, 0, i);
            }
            
            return byteArrayOutputStream;
        } catch (IOException | CompressorException e) {
            log.info("Une erreur de décompression du flux est apparue: {}", e.getMessage());
            return null;
        }
    }
	
	/**
	 * Same as decompressionFichier but reads the gzip bytes from memory; null input gives null.
	 */
	public ByteArrayOutputStream decompresser(final byte[] contenuFichier) {
        if (contenuFichier == null) {
            return null;
        }

        try (final BufferedInputStream buffStream = new BufferedInputStream(new ByteArrayInputStream(contenuFichier));
        		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final CompressorInputStream gzippedIn = new CompressorStreamFactory().createCompressorInputStream(CompressorStreamFactory.GZIP, buffStream)
            ) {
            final byte[] buffer = new byte[1024];
            int i;
            while ((i =gzippedIn.read(buffer)) != -1) {
            	byteArrayOutputStream.write(buffer, 0, i);
            }
            
            return byteArrayOutputStream;
        } catch (IOException | CompressorException e) {
            log.info("Une erreur de décompression du flux est apparue: {}", e.getMessage());
            return null;
        }
    }
	
	
	/**
	 * Entry names are ignored: each entry, directory entries included, gets a fresh Fic_ file with
	 * no suffix in Dallavio/AppSignature/Signatures under the home directory, which this method
	 * does not create.
	 */
	public List<File> decompresser(Path pathFichier) {
        
		FNomFichier fNomFichier = new FNomFichier();
		fNomFichier.setRepertoire(FNomFichier.getRepertoireTmp());
		fNomFichier.AddSousRepertoire("Dallavio");
		fNomFichier.AddSousRepertoire("AppSignature");
		fNomFichier.AddSousRepertoire("Signatures");
        List<File> listeFichier = new ArrayList<>();

		
		try(ZipInputStream zis = new ZipInputStream(new FileInputStream(pathFichier.toFile())))
		{
		    //get the zipped file list entry
		    ZipEntry zipEntry = zis.getNextEntry();
		    while(zipEntry != null)
		    {
		        File fichier = fNomFichier.CreerFichierNomAleatoire("Fic_", "");
		        // ZipInputStream reports end of stream at the end of the current entry, so only
		        // that entry is copied; REPLACE_EXISTING is needed because createTempFile already
		        // made the file.
		        Files.copy(zis, fichier.toPath(), StandardCopyOption.REPLACE_EXISTING);
		        listeFichier.add(fichier);
		        zipEntry = zis.getNextEntry();
		    }
		    zis.closeEntry();
		} 
		catch (IOException e) {
            log.info("Une erreur de décompression du flux est apparue: {}", e.getMessage());
            // Files extracted before the failure stay on disk even though an empty list is
            // returned.
            return Collections.emptyList();
        }
		
		return listeFichier;
    }
}
