/*
 * Drives a desktop signing and certificate tool from start to finish. At start it loads the saved
 * configuration, then either parses the launch arguments or opens a drag-and-drop window that
 * later delivers the parameters as a string. The context type in the parameters picks one of four
 * flows: signing, enrolment, renewal or revocation. Each flow closes the drag-and-drop window and
 * opens its own window, fed through one shared ObservableContext. The controller observes that
 * context, so user actions and download progress come back to update as notification enums and are
 * routed to action methods that call the REST services. When an action ends, the app returns to a
 * fresh drag-and-drop window if it was started without arguments, and otherwise exits the process.
 */
package com.dallavio.integration.post.controller;

import com.dallavio.certificat.loader.CertificatInfo;
import com.dallavio.composant.FenetreBase;
import com.dallavio.integration.post.app.JnlpParameterPOST;
import com.dallavio.integration.post.app.ObservableContext;
import com.dallavio.integration.post.app.PositionFenetre;
import com.dallavio.integration.post.ihm.FenetreConfig;
import com.dallavio.integration.post.ihm.FenetreDragDrop;
import com.dallavio.integration.post.ihm.FenetreEnrolement;
import com.dallavio.integration.post.ihm.FenetreRenouvellement;
import com.dallavio.integration.post.ihm.FenetreRevocation;
import com.dallavio.integration.post.ihm.FenetreSignature;
import com.dallavio.integration.post.rest.services.ClientRestPost;
import com.dallavio.integration.post.rest.services.PostServiceException;
import com.dallavio.integration.post.rest.services.ServiceCertificats;
import com.dallavio.integration.post.rest.services.ServicePostEBICS;
import com.dallavio.integration.post.rest.services.ServicePostPKCS7;
import com.dallavio.integration.post.rest.services.ServicePostSign;
import com.dallavio.integration.post.rest.services.ServicePostSignException;
import com.dallavio.integration.post.rest.services.ServicePostTelecharger;
import com.dallavio.signature.UtilsOS;
import com.dallavio.signature.integration.ApplicationConfig;
import com.dallavio.signature.integration.ApplicationConfigPersistance;
import com.dallavio.signature.integration.gstfichierasign.GestionFichierASignerException;
import com.dallavio.signature.integration.parameter.JnlpParameter;
import com.dallavio.signature.integration.parameter.JnlpParameterExeption;
import com.dallavio.signature.integration.services.VersionApplicationService;
import com.dallavio.utils.FNomFichier;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Registered as an Observer of the shared context, so every window reports its user actions back
 * here through update rather than calling the controller directly.
 */
public class ApplicationController extends FenetreBase implements Observer {
    
    // Les fenêtres de l'application
    private JDialog fenErreur = null;
    /**
     * Each flow keeps only its latest window here; opening a window again replaces the reference
     * with a new instance.
     */
    private FenetreConfig fenConfig = null;
    private FenetreDragDrop fenDragDrop = null;
    private FenetreSignature fenSignature = null;
    private FenetreEnrolement fenEnrolement = null;  
    private FenetreRenouvellement fenRenouvellement = null;
    private FenetreRevocation fenRevocation = null;
        
    /**
     * Parameters of the current request. Start sets them from the launch arguments, and each drop
     * clears and refills the same object. Every action method reads them, so they must be set
     * before any action notification arrives.
     */
    JnlpParameterPOST jnlpParam = null;
    /**
     * Loaded at Start and loaded again on CONFIG and CONFIG_VALIDER. It supplies the provider
     * config (batch size, certificate lookup) and the always-on-top flag that each action
     * restores.
     */
    ApplicationConfig configApp = null;    
    
    // Contexte entre les différentes fenêtres 
    // objet de type Oberservable
    ObservableContext context = new ObservableContext();   
      
    /**
     * True when Start received no arguments. It decides whether ending an action reopens the
     * drag-and-drop window or exits the process.
     */
    boolean initialisationParDragAndDrop = false;
    
    /**
     * Single-thread schedulers created lazily. The wait scheduler runs the signing preparation off
     * the caller's thread, and the ok scheduler times the success message.
     */
    ScheduledExecutorService executorServiceWait = null;
    ScheduledExecutorService executorServiceOk = null;
    
    /**
     * Last position of the drag-and-drop window, saved by fermerFenetre so the next instance opens
     * at the same place; it is null until the first close.
     */
    PositionFenetre positionFenetreDragDrop = null;

    /**
     * Uses a custom window position, then purges old log files from the application's log
     * directory under the temp directory. A failure during the purge is only logged.
     */
    public ApplicationController() {
        super(FenetreBase.enumPositionFenetre.PERSONNALISER);
        // supprimer les anciens Log
        try {
           FNomFichier repertoireLog = new FNomFichier();
           repertoireLog.setRepertoire(FNomFichier.getRepertoireTmp());
           repertoireLog.AddSousRepertoire("Dallavio");
           repertoireLog.AddSousRepertoire("AppSignature");
           FNomFichier.SupprimerToutFichier(repertoireLog.getRepertoire(), "log", 10);
        }
        catch (Exception e) {
            log.error("Impossible de supprimer les logs");
        }       
    }
    
    /**
     * Démarrage de l'application
     * 
     * @param parametres les paramètres JNLP
     */
    public void Start(String[] parametres) {
        log.debug("Start()");
        
        // Recuperer la configuration
        configApp = ApplicationConfigPersistance.ChargerConfig();
        
        log.debug("Chargement configuration OK");
        
        // Diagnostic only: neither branch changes any state.
        if (configApp.getConfigProvider() == null) {
            log.debug("configprovider null");
        }
        else {
            log.debug("configprovider not null");
            log.debug(String.valueOf(configApp.getConfigProvider().getNbrSlotAExplorer()));
        }
        
        // afficher la partie en premier plan
        if (!UtilsOS.is_OS_MAC && !UtilsOS.is_OS_MAC_OSX) {
            context.setToujoursAuPremierPlan(configApp.isAffPremierPlan());
        }
        
        // The signing flow later reads the provider from the context, while the other flows read
        // it from configApp.
        context.setConfigProvider(configApp.getConfigProvider());
        
        // With arguments, one request is handled and the process exits when it ends. With no
        // arguments, the app waits for drops and can handle several requests in turn.
        if ((parametres != null) && (parametres.length > 0)) {
            initialisationParDragAndDrop = false;
            jnlpParam = new JnlpParameterPOST();
            try {
                jnlpParam.Initialiser(parametres);
                
                // tester la version minimum
                if (VersionApplicationService.isVersionInferieur(jnlpParam.getMinVersion())) {
                    ShowErreur("app.version.erreur", VersionApplicationService.getApplicationVersion(), jnlpParam.getMinVersion());
                    return;
                }
                
                // Aiguiller suivant les paramètres
                AiguillageSuivantParametres(jnlpParam);
            }
            catch (JnlpParameterExeption e) {
                log.error("Erreur dans les parametres JNLP ", e);
                // This return, like the version return above, skips the observer registration
                // below, so no context notification reaches this controller afterwards.
                ShowErreur("fensign.erreur.paramErreur");
                return;
            }
        }
        else {
            initialisationParDragAndDrop = true;
            // Afficher la fenêtre du drag and drop
            fenDragDrop = new FenetreDragDrop(context, this.positionFenetreDragDrop);
            fenDragDrop.setVisible(true);
        }
        
        // Enregistrer l'observable
        context.addObserver(this);        
        // Both static services receive the same context instance that update listens to.
        ServicePostTelecharger.InitObservableContext(context);
        ClientRestPost.InitObservableContext(context);
    }
    
    /**
     * Télécharger la liste des dépots à signer
     * 
     * @return liste de dépots
     * 
     * @throws PostServiceException erreur lors du déroulement du service REST
     * @throws GestionFichierASignerException autres erreurs
     */
    private List<DepotASigner> RecupererFichiersASigner() throws PostServiceException, GestionFichierASignerException {
        log.debug("RecupererFichiersASigner()");
        
        // Downloads go into the Signatures folder under the application's temp directory with the
        // .sig extension, and the folder is created if it is absent.
        FNomFichier repertoireTmp = new FNomFichier();
        repertoireTmp.setRepertoire(FNomFichier.getRepertoireTmp());
        // le type de fichier temporaire
        repertoireTmp.setExtension("sig");
        repertoireTmp.AddSousRepertoire("Dallavio");
        repertoireTmp.AddSousRepertoire("AppSignature");
        repertoireTmp.AddSousRepertoire("Signatures");
        FNomFichier.CreerRepertoireSiBesoin(repertoireTmp.getRepertoire());
        
        // The provider's batch size is passed on, and the download is driven by the current
        // jnlpParam, so parameters must be set before this runs.
        ServicePostTelecharger srvPost = new ServicePostTelecharger(repertoireTmp, configApp.getConfigProvider().getNbrDepotParLot());
        return srvPost.TelechargerFichiersDepots(jnlpParam);
    }

    /**
     * Obtenir les paramètres du drag and drop
     * 
     * @param pParametres les paramètres reçus par le drag and drop
     * @return les paramètres initialisés, null en cas d'erreur
     */
    private JnlpParameterPOST RecupererParametres(String pParametres) {
        try {
            // One parameter object is reused across drops. Clearing it first keeps values from an
            // earlier drop from carrying over into this one.
            if (jnlpParam == null) {
                jnlpParam = new JnlpParameterPOST();
            }
            jnlpParam.Clear();
            // Initilaiser
            jnlpParam.InitialiserByString(pParametres);
            // Records that these parameters came from a drop rather than from launch arguments.
            jnlpParam.setInitByDragAndDrop(true);
            
            return jnlpParam;
        }
        catch (JnlpParameterExeption e) {
            log.error("Impossible de recuperer les parametres du drag and drop : ");
            log.error(e.toString());
            log.error(e.getMessage(), e);
            // Returns null after showing the error; update checks for null and then starts no
            // flow.
            ShowErreur("fensign.erreur.paramErreur");
            return null;
        }
    }
    
    
    private void lancerPreparerFenetreSignature() {
        log.debug("lancerPreparerFenetreSignature()");
        
        // Runs on the scheduler thread, not the Swing event thread. On success the scheduler is
        // shut down and the field is cleared, so the next request creates a new one. If
        // preparation throws, the scheduler is kept and reused.
        Runnable run = new Runnable() {         
         @Override
         public void run() {
         try {
             preparerFenetreSignature();
              executorServiceWait.shutdownNow();
              executorServiceWait = null;                    
                } catch (Throwable t) {
                    log.error("Erreur :", t);
                    ShowErreur("fen.erreur.technique");
                }
           }
        };         
        
        // The task runs 500 ms after being scheduled, so the caller returns right after turning
        // the spinner on.
        if (executorServiceWait == null) {
            executorServiceWait = Executors.newSingleThreadScheduledExecutor();
        }
        // lancer la préparation après un court délai
        executorServiceWait.schedule(run, 500, TimeUnit.MILLISECONDS);

    }
    

    /**
     * Shows a new drag-and-drop window in its success state. Three seconds later it either
     * switches that window back to drop mode or exits with status 128, depending on how the app
     * was started. Signing and renewal call this on success instead of gererFinAction.
     */
    public void lancerAffSignatureOk() {
        fenDragDrop = new FenetreDragDrop(context, this.positionFenetreDragDrop);
        fenDragDrop.setVisible(true);
        fenDragDrop.afficherSignatureOk(true);
        
        // Created on first success and reused for every later one.
        if (executorServiceOk == null) {
            executorServiceOk = Executors.newSingleThreadScheduledExecutor();
        }
        
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    // Initialisé par le drag and drop
                    if (initialisationParDragAndDrop) {
                        fenDragDrop.afficherDragDrop(true);
                    }
                    else {
                        // Fermer l'appication
                        System.exit(128);
                    }
                } catch (Throwable t) {
                    log.error("Erreur :", t);
                    ShowErreur("fen.erreur.technique");
                }
            }
        };
        
        // laisser le message affiché 3 secondes
        executorServiceOk.schedule(run, 3, TimeUnit.SECONDS);
    }
    
    /**
     * Aiguillage de l'execution suivant les paramètres
     * 
     * @param pJnlpParams les paramètres reçus
     */
    private void AiguillageSuivantParametres(JnlpParameterPOST pJnlpParams) {
        log.debug("Aiguillage suivant les paramètres:");
        
        // Signing is asynchronous: a spinner shows while the download runs on the wait scheduler.
        // The other modes build their windows synchronously on the calling thread.
        if (JnlpParameterPOST.enumTypeContexte.SIGNATURE.equals(pJnlpParams.getTypeContexte())) {
            log.info("MODE SIGNATURE -------------------------");
            // From launch arguments no drag-and-drop window exists yet, so one is created to host
            // the spinner. After a drop, the existing window is reused.
            if (!initialisationParDragAndDrop) {
                fenDragDrop = new FenetreDragDrop(this.context, this.positionFenetreDragDrop);
                fenDragDrop.setVisible(true);
            }
            fenDragDrop.afficherSpinner(true);
            lancerPreparerFenetreSignature();
        }
        else if (JnlpParameterPOST.enumTypeContexte.ENROLEMENT.equals(pJnlpParams.getTypeContexte())) {
            log.info("MODE ENROLEMENT ------------------------");
            preparerFenetreEnroler();
        }
        else if (JnlpParameterPOST.enumTypeContexte.ENROLEMENT_H3K.equals(pJnlpParams.getTypeContexte())) {
            log.info("MODE ENROLEMENT H3K --------------------");
            preparerFenetreEnroler();
        }
        else if (JnlpParameterPOST.enumTypeContexte.RENOUVELLEMENT.equals(pJnlpParams.getTypeContexte())) {
            log.info("MODE RENOUVELLEMENT --------------------");
            preparerFenetreRenouveler();
        }
        else if (JnlpParameterPOST.enumTypeContexte.REVOCATION.equals(pJnlpParams.getTypeContexte())) {
            log.info("MODE REVOCATION ------------------------");
            preparerFenetreRevoquer();
        }
        else {
            // An unknown type opens nothing. After a drop, the drag-and-drop window simply stays
            // as it is; from launch arguments no window is shown at all.
            log.info("AUCUN MODE DETECTE");
        }
    }
    
    /**
     * Runs on the wait scheduler thread. It downloads the deposits and stores them with the
     * auto-validation flag in the context, builds the filtered certificate list, then replaces the
     * drag-and-drop window with the signing window.
     */
    private void preparerFenetreSignature() {
        List<DepotASigner> listDepots = null;
        try {
            // Télécharger les fichiers à signer
            listDepots = RecupererFichiersASigner();
            context.setListDepotsASigner(listDepots);
            context.setValidationAutomatique(jnlpParam.isValidationAutomatique());
        }
        catch (PostServiceException | GestionFichierASignerException e) {
            // Afficger l'erreur
            log.error("Impossible de recuperer les fichiers à signer", e);
            ShowErreur("fensign.erreur.recuperationfichier");
            // On download failure the context is cleared and the window goes back to drop mode,
            // even when the app was started from launch arguments.
            context.clear();
            fenDragDrop.afficherDragDrop(true);
            return;
        }    
        
        // Obtenir la liste des certificats
        // Certificats répondant au filtre
        List<CertificatInfo> listCertificats = ServiceCertificats.buildListCertificats(context.getConfigProvider(),
                jnlpParam.getFiltreCertificats(), jnlpParam.getTypeSignature());
        // The certificate list and the show-slip flag are stored in the context before the signing
        // window is built, since that window receives only the context.
        context.setListCertificatsSignatures(listCertificats);
        context.setAfficherBordereau(jnlpParam.isViewDataToSign());
        
        // Fermer la fenetre de drag and drop
        fermerFenetre(fenDragDrop);
        // Afficher la fenêtre de signature
        this.fenSignature = new FenetreSignature(context);
        this.fenSignature.setVisible(true);       
    }
    
    /**
     * Préparer la fenetre d'enrollement
     */
    private void preparerFenetreEnroler() {
        // Fermer la fenetre de drag and drop
        fermerFenetre(fenDragDrop);
        // Afficher la fenêtre d'enrolement
        List<CertificatInfo> listCertificats = ServiceCertificats.buildListCertificats(configApp.getConfigProvider(),
                jnlpParam.getFiltreCertificats(), jnlpParam.getTypeSignature());
        // Uses configApp's provider, while signing uses the provider stored in the context at
        // Start. The two stay the same until CONFIG or CONFIG_VALIDER reloads configApp.
        context.setListCertificatsAEnroler(listCertificats);
        fenEnrolement = new FenetreEnrolement(context);
        fenEnrolement.setVisible(true);        
    }

    /**
     * Préparer la fenetre de revocation
     */
    private void preparerFenetreRevoquer() {
        // Fermer la fenetre de drag and drop
        fermerFenetre(fenDragDrop);
        // Afficher la fenêtre de revocation
        List<CertificatInfo> listCertificats = ServiceCertificats.buildListCertificats(configApp.getConfigProvider(),
                jnlpParam.getFiltreCertificats(), jnlpParam.getTypeSignature());
        // Revocation reuses the enrolment list slot in the context, and actionRevoquer reads the
        // chosen certificate through getCertificatAEnroler.
        context.setListCertificatsAEnroler(listCertificats);
        fenRevocation =  new FenetreRevocation(context);
        fenRevocation.setVisible(true);        
    }

    
    /**
     * Préparer la fentre de renouvellement
     */
    private void preparerFenetreRenouveler() {
        // Fermer la fenetre de drag and drop
        fermerFenetre(fenDragDrop);
        // Afficher la fenêtre de renouvellement
        
        // Certificats à renouvellés
        List<CertificatInfo> listCertificatsARenouveler = ServiceCertificats.buildListCertificats(configApp.getConfigProvider(),
                jnlpParam.getFiltreCertificats(), jnlpParam.getTypeSignature());
        // Certificates matching the request filter are the ones to renew, and they go into the
        // signing list slot.
        context.setListCertificatsSignatures(listCertificatsARenouveler);

        // Les nouveaux certificats
        List<CertificatInfo> listCertificatsNouveau = ServiceCertificats.buildListCertificats(configApp.getConfigProvider(),
                "*", jnlpParam.getTypeSignature());
        // Replacement candidates are listed with the filter "*" instead of the request filter, and
        // they go into the enrolment slot.
        context.setListCertificatsAEnroler(listCertificatsNouveau);
        
        boolean isRenouvellementTS = true;
        
        // Every signature type except HCA counts as TS renewal; for example, HCA gives false and
        // PKCS7 gives true.
        if (JnlpParameter.EnumTypeSignature.HCA.equals(jnlpParam.getTypeSignature())) {
            isRenouvellementTS = false;
        }
        
        fenRenouvellement =  new FenetreRenouvellement(context, isRenouvellementTS);
        fenRenouvellement.setVisible(true);
        
    }
    
    /**
     * Fermer la fenetre
     * 
     * @param pFenetre la fenetre à fermer
     */
    private void fermerFenetre(FenetreBase pFenetre) {
        // The position is saved before dispose so the next drag-and-drop window opens where this
        // one was. Because instanceof is false for null, a null argument saves nothing.
        if (pFenetre instanceof FenetreDragDrop) {
            this.positionFenetreDragDrop = pFenetre.getPositionFenetre();
        }
        
        // Null is possible when a non-signing flow starts from launch arguments, because no
        // drag-and-drop window was created.
        if (pFenetre != null) {
            pFenetre.dispose();
            pFenetre = null;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The argument must be an enumTypeNotification; any other type throws ClassCastException,
        // and null fails at name() below.
        ObservableContext.enumTypeNotification typeUpdate = (ObservableContext.enumTypeNotification)arg;
        
        log.debug("Notification : " + typeUpdate.name());
        
        // Notifications from any other Observable are ignored.
        if (this.context == o) {
            
            if (ObservableContext.enumTypeNotification.DRAGDROP_DRAG.equals(typeUpdate)) {
                // A drop replaces jnlpParam. A null result means parsing failed and the error has
                // already been shown.
                jnlpParam = this.RecupererParametres(context.getDragValue());

                // tester la version minimum
                if (jnlpParam != null && VersionApplicationService.isVersionInferieur(jnlpParam.getMinVersion())) {
                    ShowErreur("app.version.erreur", VersionApplicationService.getApplicationVersion(), jnlpParam.getMinVersion());
                    return;
                }
                
                if (jnlpParam != null) {
                    AiguillageSuivantParametres(jnlpParam);
                }
            }
            else if (ObservableContext.enumTypeNotification.TELECHARGER_COMPTEUR.equals(typeUpdate)) {
                // Counter changes are only logged.
                log.debug("Modification du compteur de fichier téléchargé : " + context.getTelechargerCompteurFichier());
            }
            else if (ObservableContext.enumTypeNotification.TELECHARGER_TAILLE.equals(typeUpdate)) {
                log.debug("Taille téléchargé : " + context.getTelechargerTailleFichierEnCours());
                // The spinner text is refreshed only while a drag-and-drop window reference is
                // held.
                if (fenDragDrop != null) {
                    fenDragDrop.modifierTextSpinner();
                }
            }
            else if (ObservableContext.enumTypeNotification.SIGNATURE_SIGNER.equals(typeUpdate)) {
                // Observable calls observers on the thread that called notifyObservers. Each
                // action, including its blocking service call, therefore runs on that thread.
                actionSigner();
            }
            else if (ObservableContext.enumTypeNotification.SIGNATURE_ANNULER.equals(typeUpdate)) {
                actionAnnulerSignature();
            }
            else if (ObservableContext.enumTypeNotification.ENROLEMENT_VALIDER.equals(typeUpdate)) {
                actionEnroler();
            }
            else if (ObservableContext.enumTypeNotification.ENROLEMENT_ANNULER.equals(typeUpdate)) {
                actionAnnulerEnroler();
            }
            else if (ObservableContext.enumTypeNotification.RENOUVELLEMENT_VALIDER.equals(typeUpdate)) {
                actionRenouveler();
            }
            else if (ObservableContext.enumTypeNotification.RENOUVELLEMENT_ANNULER.equals(typeUpdate)) {
                actionAnnulerRenouveller();
            }
            else if (ObservableContext.enumTypeNotification.REVOCATION_VALIDER.equals(typeUpdate)) {
                actionRevoquer();
            }
            else if (ObservableContext.enumTypeNotification.REVOCATION_ANNULER.equals(typeUpdate)) {
                actionAnnulerRevoquer();
            }
            else if (ObservableContext.enumTypeNotification.CONFIG.equals(typeUpdate)) {
                // Charger la config
                configApp = ApplicationConfigPersistance.ChargerConfig();
                // Opens the settings window with freshly loaded values. CONFIG_VALIDER later
                // reapplies only the always-on-top flag and leaves the provider in the context as
                // it is.
                fenConfig = new FenetreConfig(context, configApp);
                fenConfig.setVisible(true);
            }
            else if (ObservableContext.enumTypeNotification.CONFIG_VALIDER.equals(typeUpdate)) {
                // Recharger la config
                configApp = ApplicationConfigPersistance.ChargerConfig();
                // Unlike Start, this also applies the flag on macOS.
                context.setToujoursAuPremierPlan(configApp.isAffPremierPlan());
                if (fenDragDrop != null) {
                    fenDragDrop.setAlwaysOnTop(configApp.isAffPremierPlan());
                }
            }
        }
    }
    
    /**
     * Gerer les fins d'actions
     * affiche un ecran d'attente ou se termine l'applidatioon
     */
    private void gererFinAction() {
        // After a drop, the context is emptied and a new drop window opens at the saved position.
        // From launch arguments, the process exits with status 128.
        if (initialisationParDragAndDrop) {
            context.clear();
            fenDragDrop = new FenetreDragDrop(context, this.positionFenetreDragDrop);
            fenDragDrop.setVisible(true);
        }
        else {
            System.exit(128);
        }        
    }
    
    private void actionSigner() {

        ServicePostSign servicePostSign = null;
        // PKCS7 uses its own service; every other signature type goes through the EBICS service.
        // Both receive the provider's batch size.
        if (JnlpParameter.EnumTypeSignature.PKCS7.equals(jnlpParam.getTypeSignature())) {
            servicePostSign = new ServicePostPKCS7(jnlpParam, configApp.getConfigProvider().getNbrDepotParLot());
        }
        else {
            servicePostSign = new ServicePostEBICS(jnlpParam, configApp.getConfigProvider().getNbrDepotParLot());
        }
        
        try {
            // Ne plus garder la fenetre au premier plan pendant l'operation
            fenSignature.setAlwaysOnTop(false);
            servicePostSign.signerEtEnvoyerDepots(context.getListDepotsASigner(), context.getCertificatSignature());
            fenSignature.setAlwaysOnTop(configApp.isAffPremierPlan());
            log.debug("fin signer OK");

            // On success, control passes to the timed confirmation, which itself either exits or
            // returns to drop mode.
            lancerAffSignatureOk();
        }
        catch (ServicePostSignException e) {
            log.error("Impossible de signer les depots : ", e);
            ShowErreur("fensign.erreur.signature");
            // On failure the flow ends at once, without the confirmation.
            gererFinAction();
        }
        
    }
    
    private void actionEnroler() {
        log.debug("actionEnroler()");
        
        ServicePostEBICS servicePostEbics = new ServicePostEBICS(jnlpParam, configApp.getConfigProvider().getNbrDepotParLot());
        try {
            // Ne plus garder la fenetre au premier plan pendant l'operation
            fenEnrolement.setAlwaysOnTop(false);
            // Only ENROLEMENT and ENROLEMENT_H3K make a service call. Any other context type skips
            // the call but still logs success.
            if (JnlpParameterPOST.enumTypeContexte.ENROLEMENT.equals(jnlpParam.getTypeContexte())) {
                servicePostEbics.enrollerCertificatTS(context.getCertificatAEnroler());
            }
            else if (JnlpParameterPOST.enumTypeContexte.ENROLEMENT_H3K.equals(jnlpParam.getTypeContexte())) {
                servicePostEbics.enrollerCertificatH3K(context.getCertificatAEnroler());
            }
            fenEnrolement.setAlwaysOnTop(configApp.isAffPremierPlan());
            
            
            log.debug("Fin enrollement OK");
        }
        catch (ServicePostSignException e) {
            log.error("Impossible d'enroler le certificat : ", e);
            ShowErreur("fenenrol.erreur.enrolement");
        }
        // Runs after both success and failure, so enrolment never shows the timed success message.
        gererFinAction();
    }
    
    private void actionRenouveler() {
        log.debug("actionRenouveler()");
        
        ServicePostEBICS servicePostEbics = new ServicePostEBICS(jnlpParam, configApp.getConfigProvider().getNbrDepotParLot());
        try {
            // Ne plus garder la fenetre au premier plan pendant l'operation
            fenRenouvellement.setAlwaysOnTop(false);
            
            // Non-HCA renewal passes both the certificate picked from the "*" list (enrolment
            // slot) and the one being renewed (signing slot). HCA renewal passes only the latter.
            if (!JnlpParameter.EnumTypeSignature.HCA.equals(jnlpParam.getTypeSignature())) {
                servicePostEbics.renouvellerCertificatTS(context.getCertificatAEnroler(), context.getCertificatSignature());
            }
            else {
                servicePostEbics.renouvellerCertificatNonTS(context.getCertificatSignature());
            }
            fenRenouvellement.setAlwaysOnTop(configApp.isAffPremierPlan());
            log.debug("Fin renouvellement OK");
            // Renewal success ends the same way as signing, through the timed confirmation.
            lancerAffSignatureOk();
        }
        catch (ServicePostSignException e) {
            log.error("Impossible de renouveler le certificat : ", e);
            ShowErreur("fenrenouv.erreur.renouvellement");
            gererFinAction();
        }
    }

    private void actionRevoquer() {
        log.debug("actionRevoquer()");
        
        ServicePostEBICS servicePostEbics = new ServicePostEBICS(jnlpParam, configApp.getConfigProvider().getNbrDepotParLot());
        try {
            // Ne plus garder la fenetre au premier plan pendant l'operation
            fenRevocation.setAlwaysOnTop(false);
            // The certificate comes from the enrolment slot filled by preparerFenetreRevoquer.
            servicePostEbics.revoquerCertificatTS(context.getCertificatAEnroler());
            fenRevocation.setAlwaysOnTop(configApp.isAffPremierPlan());
            
            log.debug("Fin revocation OK");
        }
        catch (ServicePostSignException e) {
            log.error("Impossible de revoquer le certificat : ", e);
            ShowErreur("fenrevoc.erreur.revocation");
        }
        // Like enrolment, this ends the flow whether or not revocation succeeded.
        gererFinAction();
    }    
    
    private void actionAnnulerSignature() {
        log.debug("actionAnnuler()");
        
        // The server is told about the cancellation only when the request enables cancellation
        // mode; otherwise cancelling just ends the flow. A failed cancellation is shown, but the
        // flow ends anyway.
        if (jnlpParam.isModeAnnulation()) {
            ServicePostSign servicePostSign = null;
            if (JnlpParameter.EnumTypeSignature.PKCS7.equals(jnlpParam.getTypeSignature())) {
                servicePostSign = new ServicePostPKCS7(jnlpParam, configApp.getConfigProvider().getNbrDepotParLot());
            }
            else {
                servicePostSign = new ServicePostEBICS(jnlpParam, configApp.getConfigProvider().getNbrDepotParLot());
            }
            
            try {
                servicePostSign.annuler(context.getListDepotsASigner());
                
                log.debug("fin Annulation");
            }
            catch (ServicePostSignException e) {
                log.error("Impossible d'annuler la signature ", e);
                ShowErreur("fensign.erreur.annulation");
            }
        }
        
        gererFinAction();
    }
    
    /**
     * These cancels make no service call and only end the flow.
     */
    private void actionAnnulerEnroler() {
        gererFinAction();
    }
    
    private void actionAnnulerRenouveller() {
        gererFinAction();
    }

    private void actionAnnulerRevoquer() {
        gererFinAction();
    }    
    
    @Override
    protected void ShowErreur(String pCle) {
        // The error dialog is owned by an always-on-top JDialog so it is not hidden behind windows
        // kept on top. showMessageDialog blocks the calling thread until it is dismissed, and both
        // the text and the title come from resource keys.
        fenErreur = new JDialog();
        fenErreur.setAlwaysOnTop(true);
        JOptionPane.showMessageDialog(fenErreur, ResourceMsg.getString(pCle), 
                ResourceMsg.getString("fensign.erreur.title"), JOptionPane.ERROR_MESSAGE);
    }
    
}
