package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Ticket result: a plain ticket, an PrironoTicket object, or a URI with the ticket already
 * applied.
 */
public class TicketList {

    @SerializedName("ticket")
    @Expose
    private String ticket;

    /**
     * Nested object that stays null when the server sends no prirono_ticket.
     */
    @SerializedName("prirono_ticket")
    @Expose
    private PrironoTicket prironoTicket;

    /**
     * Numeric type code paired with the text in ticket_type_str.
     */
    @SerializedName("ticket_type")
    @Expose
    private Integer ticketType;

    @SerializedName("ticket_type_str")
    @Expose
    private String ticketTypeStr;
    
    /**
     * Full URI with the ticket already applied, as sent by the server.
     */
    @SerializedName("cdn_uri_with_ticket")
    @Expose
    private String cdnUriWithTicket;
    
    /**
     * 
     * @return
     *     The ticket
     */
    public String getTicket() {
        return ticket;
    }

    /**
     * 
     * @param ticket
     *     The ticket
     */
    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * 
     * @return
     *     The prironoTicket
     */
    public PrironoTicket getPrironoTicket() {
        return prironoTicket;
    }

    /**
     * 
     * @param prironoTicket
     *     The prirono_ticket
     */
    public void setPrironoTicket(PrironoTicket prironoTicket) {
        this.prironoTicket = prironoTicket;
    }

    /**
     * 
     * @return
     *     The ticketType
     */
    public Integer getTicketType() {
        return ticketType;
    }

    /**
     * 
     * @param ticketType
     *     The ticket_type
     */
    public void setTicketType(Integer ticketType) {
        this.ticketType = ticketType;
    }

    /**
     * 
     * @return
     *     The ticketTypeStr
     */
    public String getTicketTypeStr() {
        return ticketTypeStr;
    }

    /**
     * 
     * @param ticketTypeStr
     *     The ticket_type_str
     */
    public void setTicketTypeStr(String ticketTypeStr) {
        this.ticketTypeStr = ticketTypeStr;
    }
    
    /**
     * 
     * @return
     *     The cdnUriWithTicket
     */
    public String getCdnUriWithTicket() {
        return cdnUriWithTicket;
    }

    /**
     * 
     * @param cdnUriWithTicket
     *     The cdn_uri_with_ticket
     */
    public void setCdnUriWithTicket(String cdnUriWithTicket) {
        this.cdnUriWithTicket = cdnUriWithTicket;
    }

}
