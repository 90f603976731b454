/*
 * Enumerates the kinds of update message the server pushes over the WebSocket, pairing each
 * constant with a wire-level identifier string and a default user-facing description.
 * UpdateMessage reads the description when it is built without one, and its deprecated
 * getMessageType returns the identifier string. Jackson reads and writes these constants by their
 * constant name by default, so the JSON value must match the name, such as ANALYSIS_SUCCESS, not
 * the identifier string.
 */
package com.lorlenix.api.sdk.apigateway.websocket;

/**
 * Represents type of update message delivered to the user.
 */
public enum UpdateMessageType {
    /**
     * In this first group the identifier is a camelCase string that differs from the constant
     * name, for example contractDownloadQueued for CONTRACT_QUEUED_FOR_DOWNLOAD. Callers matching
     * on identifiers must use these strings, not the names.
     */
    CONTRACT_QUEUED_FOR_DOWNLOAD("contractDownloadQueued", "Der Vertrag wurde in die Download-Warteschlange eingereiht."),
    ROLE_CREATED("roleCreated", "Eine Rolle wurde erstellt."),
    ROLE_UPDATED("roleUpdated", "Eine Rolle wurde geändert."),
    ROLE_DELETED("roleDeleted", "Eine Rolle wurde gelöscht."),
    COMPANY_UPDATED("companyUpdated", "Die Unternehmensinformationen wurden geändert."),
    COMPANY_DELETED("companyDeleted", "Das Unternehmen wurde aus der Datenbank entfernt."),
    CONTRACT_PROFILE_CREATED("contractProfileCreated", "Ein Vertragsprofil wurde erstellt."),
    CONTRACT_PROFILE_UPDATED("contractProfileUpdated", "Ein Vertragsprofil wurde geändert."),
    CONTRACT_PROFILE_DELETED("contractProfileDeleted", "Ein Vertragsprofil wurde gelöscht."),
    CONTRACT_REMOVED_FROM_VISIBILITY("removedFromContractVisibility", "Die Benutzerzuweisungen eines Vertragen haben sich geändert."),
    USER_CREATED("userCreated", "Der Nutzer wurde erstellt."),
    USER_UPDATED("userUpdated", "Die Nutzerinformationen wurden geändert."),
    USER_DELETED("userDeleted", "Der Nutzer wurde gelöscht."),
    CONTRACT_CREATED("contractCreated", "Ein Vertrag wurde erstellt."),
    CONTRACT_UPDATED("contractUpdated", "Ein Vertrag wurde geändert."),
    PAYMENT_INFORMATION_UPDATED("paymentInformationUpdated", "Die Zahlungsinformationen ihres Unternehmens wurden geändert."),
    USER_RIGHTS_UPDATED("userRightsUpdated", "Ihre Benutzerrechte haben sich geändert."),
    /* Analysis results: */
    ANALYSIS_ERROR("ANALYSIS_ERROR", "Die Vertragsprüfung ist fehlgeschlagen."),
    ANALYSIS_SUCCESS("ANALYSIS_SUCCESS", "Die Vertragsprüfung war erfolgreich."),
    ANALYSIS_WARNING("ANALYSIS_WARNING", "Die Vertragsprüfung konnte nur teilweise abgeschlossen werden."),
    /* other messages: */
    DELIVER_CONNECTION_ID("DELIVER_CONNECTION_ID", "Diese Nachricht enthält ihre eindeutige Verbindungs-ID."),
    CONVERT_ERROR("CONVERT_ERROR", "Es ist ein Fehler in der Konvertierung aufgetreten"),
    ANALYSIS_SUBSERVICE_RESPONSE("ANALYSIS_SUBSERVICE_RESPONSE", "Rückgabewert des Analyse-Subservices"),
    CONTRACT_DELETED("contractDeleted", "Ein Vertrag wurde gelöscht."),
    CONTRACT_QUEUED_FOR_ANALYSIS("contractAnalysisQueue", "Der Vertrag wurde in die Analyse-Warteschlange eingereiht.");

    /**
     * Deprecated and read only through getMessageType; nothing else in the enum uses it.
     */
    @Deprecated
    private final String messageType;
    private final String description;

    /**
     * Both values are fixed per constant, so every UpdateMessage of one type shares the same
     * default description.
     */
    UpdateMessageType(String messageType, String description) {
        this.messageType = messageType;
        this.description = description;
    }

    @Deprecated
    public String getMessageType() {
        return messageType;
    }

    /**
     * Returns the default text. A received message's own description can differ from it.
     */
    public String getDefaultDescription() {
        return description;
    }
}
