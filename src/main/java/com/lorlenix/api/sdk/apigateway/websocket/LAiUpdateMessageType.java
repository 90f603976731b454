/*
 * Lists the kinds of update the websocket can deliver, pairing each with a string code and a
 * German default description. LAiUpdateMessage's two-argument constructor and its
 * getDefaultDescription fall back to that description.
 */
package com.lorlenix.api.sdk.apigateway.websocket;

public enum LAiUpdateMessageType {
    CONTRACT_QUEUED_FOR_DOWNLOAD("contractDownloadQueued", "Der Vertrag wurde in die Download-Warteschlange eingereiht."),
    ROLE_CREATED("roleCreated", "Eine Rolle wurde erstellt."),
    ROLE_UPDATED("roleUpdated", "Eine Rolle wurde geändert."),
    ROLE_DELETED("roleDeleted", "Eine Rolle wurde gelöscht."),
    COMPANY_UPDATED("companyUpdated", "Die Unternehmensinformationen wurden geändert."),
    COMPANY_DELETED("companyDeleted", "Das Unternehmen wurde aus der Datenbank entfernt."),
    CONTRACT_PROFILE_CREATED("contractProfileCreated", "Ein Vertragsprofil wurde erstellt."),
    CONTRACT_PROFILE_UPDATED("contractProfileUpdated", "Ein Vertragsprofil wurde geändert."),
    CONTRACT_PROFILE_DELETED("contractProfileDeleted", "Ein Vertragsprofil wurde gelöscht."),
    /**
     * The code does not follow the constant name: the name reads CONTRACT_REMOVED_FROM_VISIBILITY,
     * but the code is "removedFromContractVisibility".
     */
    CONTRACT_REMOVED_FROM_VISIBILITY("removedFromContractVisibility", "Die Benutzerzuweisungen eines Vertragen haben sich geändert."),
    USER_CREATED("userCreated", "Der Nutzer wurde erstellt."),
    USER_UPDATED("userUpdated", "Die Nutzerinformationen wurden geändert."),
    USER_DELETED("userDeleted", "Der Nutzer wurde gelöscht."),
    CONTRACT_CREATED("contractCreated", "Ein Vertrag wurde erstellt."),
    CONTRACT_UPDATED("contractUpdated", "Ein Vertrag wurde geändert."),
    PAYMENT_INFORMATION_UPDATED("paymentInformationUpdated", "Die Zahlungsinformationen ihres Unternehmens wurden geändert."),
    USER_RIGHTS_UPDATED("userRightsUpdated", "Ihre Benutzerrechte haben sich geändert."),
    /**
     * From here through CONVERT_ERROR and ANALYSIS_SUBSERVICE_RESPONSE, the codes equal the
     * constant names. The entries above and the last two use camelCase codes instead.
     */
    ANALYSIS_ERROR("ANALYSIS_ERROR", "Die Vertragsprüfung ist fehlgeschlagen."),
    ANALYSIS_SUCCESS("ANALYSIS_SUCCESS", "Die Vertragsprüfung war erfolgreich."),
    ANALYSIS_WARNING("ANALYSIS_WARNING", "Die Vertragsprüfung konnte nur teilweise abgeschlossen werden."),
    DELIVER_CONNECTION_ID("DELIVER_CONNECTION_ID", "Diese Nachricht enthält ihre eindeutige Verbindungs-ID."),
    CONVERT_ERROR("CONVERT_ERROR", "Es ist ein Fehler in der Konvertierung aufgetreten"),
    ANALYSIS_SUBSERVICE_RESPONSE("ANALYSIS_SUBSERVICE_RESPONSE", "Rückgabewert des Analyse-Subservices"),
    CONTRACT_DELETED("contractDeleted", "Ein Vertrag wurde gelöscht."),
    /**
     * The code "contractAnalysisQueue" does not follow the constant name, unlike its counterpart
     * "contractDownloadQueued".
     */
    CONTRACT_QUEUED_FOR_ANALYSIS("contractAnalysisQueue", "Der Vertrag wurde in die Analyse-Warteschlange eingereiht.");

    @Deprecated
    private final String messageType;

    /**
     * Serves as the fallback description when LAiUpdateMessage is built without one.
     */
    private final String description;

    /**
     * Constructor.
     *
     * @param messageType (deprecated) replaced by enum
     * @param description the default description of this message type.
     */
    LAiUpdateMessageType(String messageType, String description) {
        this.messageType = messageType;
        this.description = description;
    }

    /**
     * (deprecated) replaced by enum.
     *
     * @see LAiUpdateMessageType#getDefaultDescription()
     * @return the message type as a string.
     */
    @Deprecated
    public String getMessageType() {
        // Returns the string code, which differs from name() for the camelCase entries. For
        // example, ROLE_CREATED yields "roleCreated".
        return this.messageType;
    }

    /**
     * Get the default description.
     *
     * @return the default description of this message.
     */
    public String getDefaultDescription() {
        return this.description;
    }
}
