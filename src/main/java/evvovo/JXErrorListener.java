package evvovo;

import evvovo.properties.JXPropertyDepository;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * This class is an implementation of {@link javax.xml.transform.ErrorListener}.
 */
public class JXErrorListener implements ErrorListener {

    private JXController controller;
    /**
     * Printing is on unless it is turned off.
     */
    private boolean verbose = true;
    private String errorLinePrefix;
    private String fatalErrorLinePrefix;
    private String warningLinePrefix;

    /**
    * Constructs an object set some property values.
    */
    public JXErrorListener() {
        // Prefixes come from the "line" group. If one is missing, String.valueOf below prints
        // "null" as the prefix.
        JXPropertyDepository properties = JXPropertyDepository.getInstance();
        errorLinePrefix = properties.getString("line", "xlst_error_line_prefix");
        fatalErrorLinePrefix = properties.getString("line", "xlst_fatal_error_line_prefix");
        warningLinePrefix = properties.getString("line", "xlst_warning_line_prefix");
    }


    /**
     * Set a controller that is used to
     * print warning/error information.
     *
     * @param controller
     *            controller that is used to
     *            print warning/error information
     */
    public void setController(JXController controller) {
        // This has to be set before any notification arrives while verbose is true, or the
        // handlers throw NullPointerException.
        this.controller = controller;
    }


    /**
     * Receive notification of a recoverable error.
     *
     * @param tfe
     *            Transformer exception
     * @throws TransformerException
     *             Transformer exception
     */
    public void error(TransformerException tfe) throws TransformerException {
        // Errors are only reported and never rethrown, so the transformer decides whether to
        // continue.
        if (verbose) {
            controller.printMessage(errorLinePrefix + tfe.getMessageAndLocation(),
                    false
                    );
        }
    }


    /**
     * Receive notification of a non-recoverable error.
     *
     * @param tfe
     *            transformer exception
     * @throws TransformerException
     *             transformer exception
     */
    public void fatalError(TransformerException tfe) throws TransformerException {
        // Fatal errors are only printed here too, and no exception leaves this method.
        if (verbose) {
            controller.printMessage(fatalErrorLinePrefix + tfe.getMessageAndLocation(),
                    false
                    );
        }
    }


    /**
     * Receive notification of a warning.
     *
     * @param tfe
     *            exception
     * @throws TransformerException
     *             transformer exception
     */
    public void warning(TransformerException tfe) throws TransformerException {
        if (verbose) {
            controller.printMessage(warningLinePrefix + tfe.getMessageAndLocation(),
                    false
                    );
        }
    }


    /**
     * Returns a flag if printing message information.
     * @return a flag if printing message information
     */
    public boolean isVerbose() {
        return verbose;
    }


    /**
     * Sets a flag if printing message information.
     * @param verbose
     *            a flag if printing message information
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

}
