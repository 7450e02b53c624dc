/*
 * Decides whether the running JVM is 64-bit by asking a chain of classifiers in turn. Each
 * property classifier reads one system property and answers true or false when the value equals
 * its 64-bit or 32-bit string; on any other value, including an absent property, it passes the
 * question on. The default chain checks sun.arch.data.model first, then os.arch, and ends with a
 * link that logs and throws when neither gave an answer.
 */
package de.galrivio.sopas.scl.talrevia.natives;

import java.util.logging.Logger;

public class JvmClassifier
{
    private static final Logger LOG = Logger.getLogger(JvmClassifier.class.getName());

    public static IJvmClassifier defaultClassifier()
    {
        IJvmClassifier l_classifier = null;

        // Built from the end inward: the throwing link is innermost, so the data-model check added
        // last is asked first.
        l_classifier = new NullJvmClassifier();
        l_classifier = osArchClassifier(l_classifier);
        l_classifier = dataModelClassifier(l_classifier);

        return l_classifier;
    }

    static PropertyJvmClassifier dataModelClassifier(IJvmClassifier nextClassifier)
    {
        // "64" yields true and "32" yields false.
        return new PropertyJvmClassifier(new SystemPropReader(), "sun.arch.data.model", "64", "32", nextClassifier);
    }

    static PropertyJvmClassifier osArchClassifier(IJvmClassifier nextClassifier)
    {
        return new PropertyJvmClassifier(new SystemPropReader(), "os.arch", "amd64", "x86", nextClassifier);
    }

    // Will throw runtime exception.
    private static class NullJvmClassifier implements IJvmClassifier
    {
        public boolean is64bitJvm()
        {
            String l_message = "No more classifiers to use. Unable to classify JVM bit width.";
            LOG.severe(l_message);
            throw new RuntimeException(l_message);
        }
    }

    static class PropertyJvmClassifier implements IJvmClassifier
    {
        private IPropReader m_propReader;
        private String m_propKey;
        private String m_positiveAnswer;
        private String m_negativeAnswer;
        private IJvmClassifier m_nextClassifier;
        
        public PropertyJvmClassifier(IPropReader propReader, String propKey, String positiveAnswer, String negativeAnswer, IJvmClassifier nextClassifier)
        {
            m_propReader = propReader;
            m_propKey = propKey;
            m_positiveAnswer = positiveAnswer;
            m_negativeAnswer = negativeAnswer;
            m_nextClassifier = nextClassifier;
        }

        public boolean is64bitJvm()
        {
            // An absent property reads as null; equals(null) is false for both answers, so the
            // question moves on to the next classifier.
            String l_propValue = m_propReader.prop(m_propKey);
            boolean l_isPositive = m_positiveAnswer.equals(l_propValue);
            boolean l_isNegative = m_negativeAnswer.equals(l_propValue);
            boolean l_isKnown = l_isPositive || l_isNegative;
            
            if (! l_isKnown)
            {
                LOG.fine(new StringBuilder().append("Unable to match property ").append(m_propKey).append("='").append(l_propValue).append("' to either '")
                        .append(m_positiveAnswer).append("' or '").append(m_negativeAnswer).append("'. Delegating to next classifier.").toString());
            }

            // Example: os.arch "x86" gives false here, while "aarch64" matches neither and is
            // passed on.
            return l_isKnown ? l_isPositive : m_nextClassifier.is64bitJvm();
        }
    }

    interface IPropReader
    {
        String prop(String key);
    }

    private static class SystemPropReader implements IPropReader
    {
        public String prop(String key)
        {
            return System.getProperty(key);
        }
    }

    public interface IJvmClassifier
    {
        boolean is64bitJvm();
    }
}
