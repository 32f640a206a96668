package tv.zalvetra.console.ui;

/**
 * Declares nothing itself; the receiver lives in AgreementsChecker$AgreementAcceptedReceiver.
 */
public class AgreementsChecker {
}
