// Stand-in for the host's so.kernel.core.aref.ARefVerifierFactory: gives the verifier for a document.
package so.kernel.core.aref;

import so.kernel.core.ARefVerifier;
import so.kernel.core.Document;

public abstract class ARefVerifierFactory {
    public abstract ARefVerifier getVerifier(Document document);

    public abstract ARefVerifier getVerifier(String binderName);
}
