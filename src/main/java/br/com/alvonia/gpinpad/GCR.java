package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * GCR
 *
 * This class is NOT Thread-safe for a single instance.
 *
 */
public final class GCR extends Command {
	static final String ID = "GCR";
	private static final Set<String> EMPTY_APP_LIST = Collections.unmodifiableSet(new HashSet<>());

	/**
	 * With no parameter set, the data is just the three-letter ID. Once any parameter is set,
	 * GCR_ACQIDXREQ, GCR_APPTYPREQ and GCR_TABVER become required.
	 */
	Builder builder = new Builder() {
		@Override
		protected AbecsBuffer buildCLRDATA() {
			if (!hasParameters()) {
				return new AbecsBuffer(ID.length()).writeA(ID.length(), ID);
			} else {
				if (acqIdxReq == null) {
					throw new IllegalStateException("Missing GCR_ACQIDXREQ");
				} else if (appTypeReq == null) {
					throw new IllegalStateException("Missing GCR_APPTYPREQ");
				} else if (tabVer == null) {
					throw new IllegalStateException("Missing GCR_TABVER");
				}

				// Defaults are filled in through the setters, so the getters and toString() then
				// show the values that were sent.
				if (amount == null) {
					setAmount(0L);
				}

				if (date == null) {
					setDate(new SPE_TRNDATE().getDate());
				}

				if (time == null) {
					setTime(new SPE_TRNTIME().getTime());
				}

				// An empty list is still encoded, as a count of 00 with no entries.
				if (appList == null) {
					appList = EMPTY_APP_LIST;
				}

				// These are the fixed-width fields 2+2+12+6+6+10, plus the 2-digit app count,
				// which add up to 40. For example, 3 apps with GCR_CTLSON set give 40+12+1=53, and
				// the buffer then holds 3+3+53=59 bytes.
				int paramsLen = 40;

				paramsLen += getAppList().size() * 4;

				if (ctlsOn != null) {
					paramsLen += 1;
				}

				// The extra 3 is for the length field written right after the ID.
				AbecsBuffer clrdata = new AbecsBuffer(ID.length() + 3 + paramsLen);

				clrdata.writeA(ID.length(), ID);
				// The largest length is 40+99*4+1=437, so it always fits in 3 digits.
				clrdata.writeN(3, paramsLen);
				clrdata.writeN(2, acqIdxReq);
				clrdata.writeN(2, appTypeReq);
				clrdata.writeN(12, getAmount());
				clrdata.writeN(6, getDate());
				clrdata.writeN(6, getTime());
				clrdata.writeA(10, tabVer);

				// The set keeps insertion order, so apps go on the wire in the order the caller
				// gave them.
				Set<String> apps = getAppList();

				clrdata.writeN(2, apps.size());

				for (String app : apps) {
					clrdata.writeA(4, app);
				}

				// GCR_CTLSON is written only when set explicitly, even though isCtlsOn() reports
				// true when it is unset.
				if (ctlsOn != null) {
					clrdata.writeN(1, ctlsOn ? 1 : 0);
				}

				return clrdata;
			}
		}
	};

	Integer acqIdxReq;
	Integer appTypeReq;
	SPE_AMOUNT amount;
	SPE_TRNDATE date;
	SPE_TRNTIME time;
	String tabVer;
	Set<String> appList;
	Boolean ctlsOn;

	/**
	 * Create a new GCR command instance.
	 *
	 */
	@Deprecated
	public GCR() {
		super(ID, true);
	}

	/**
	 * This is true as soon as any single parameter has been set, and that switches buildCLRDATA()
	 * to the full parameter layout.
	 */
	boolean hasParameters() {
		return Utils.equalsAny(true,
				this.date != null,
				this.time != null,
				this.acqIdxReq != null,
				this.appTypeReq != null,
				this.amount != null,
				this.tabVer != null,
				this.appList != null,
				this.ctlsOn != null);
	}

	/**
	 * Get the ABECS GCR_ACQIDXREQ parameter.
	 *
	 * @return The requested acquiring table index, or {@code -1} if not set.
	 */
	public int getAcqIdxReq() {
		return this.acqIdxReq == null ? -1 : this.acqIdxReq;
	}

	/**
	 * Set the ABECS GCR_ACQIDXREQ parameter.
	 *
	 * This is a mandatory parameter.
	 *
	 * @param acqIdx The requested acquiring table index (up to 2 digits).
	 *
	 * @return This instance.
	 *
	 * @throws IllegalStateException If this command already built, or this property is already set.
	 * @throws IllegalArgumentException If {@code acqIdx} is an invalid value.
	 */
	public GCR setAcqIdxReq(int acqIdx) throws IllegalStateException {
		// The first argument tells the builder whether the property is still unset. Validation
		// runs before the assignment, so a rejected value leaves the field null.
		this.builder.setProperty(this.acqIdxReq == null, () -> {
			Builder.validateN(2, acqIdx);
			this.acqIdxReq = acqIdx;
			return;
		}, "GCR_ACQIDXREQ");

		return this;
	}

	/**
	 * Get the ABECS GCR_APPTYPREQ parameter.
	 *
	 * @return The requested application type, or {@code -1} if not set.
	 *
	 */
	public int getAppTypeReq() {
		return this.appTypeReq == null ? -1 : this.appTypeReq;
	}

	/**
	 * Set the ABECS GCR_APPTYPREQ parameter.
	 *
	 * This is a mandatory parameter.
	 *
	 * @param appType The requested application type (up to 2 digits).
	 *
	 * @return This instance.
	 *
	 * @throws IllegalStateException If this command already built, or this property is already set.
	 * @throws IllegalArgumentException If {@code appType} is an invalid value.
	 */
	public GCR setAppTypeReq(int appType) throws IllegalStateException {
		this.builder.setProperty(this.appTypeReq == null, () -> {
			Builder.validateN(2, appType);
			this.appTypeReq = appType;
			return;
		}, "GCR_APPTYPREQ");

		return this;
	}

	/**
	 * Get the ABECS GCR_AMOUNT parameter.
	 *
	 * @return The amount value or {@code -1} if not set.
	 */
	public long getAmount() {
		return this.amount == null ? -1L : this.amount.getAmount();
	}

	/**
	 * Set the ABECS GCR_AMOUNT parameter.
	 *
	 * This is an optional parameter, with zero as the default value if not set.
	 *
	 * @param amount The amount value.
	 *
	 * @return This instance.
	 *
	 * @throws IllegalStateException If this command already built, or this property is already set.
	 * @throws IllegalArgumentException If {@code amount} is an invalid value.
	 */
	public GCR setAmount(long amount) throws IllegalStateException {
		// Validation of the amount is left to SPE_AMOUNT. The field is assigned only if its
		// constructor returns.
		this.builder.setProperty(this.amount == null, () -> this.amount = new SPE_AMOUNT(amount), "GCR_AMOUNT");
		return this;
	}

	/**
	 * Get the ABECS GCR_DATE parameter.
	 *
	 * @return The transaction date, or {@code null} if not set.
	 */
	public String getDate() {
		return this.date == null ? null : this.date.getDate();
	}

	/**
	 * Set the ABECS GCR_DATE parameter.
	 *
	 * @param date The transaction date, or empty/{@code null} to use the default date.
	 *
	 * @return This instance.
	 *
	 * @throws IllegalStateException If this command already built, or this property is already set.
	 * @throws IllegalArgumentException If {@code date} is an invalid value.
	 */
	public GCR setDate(String date) throws IllegalStateException {
		// A null or empty date falls back to the no-argument SPE_TRNDATE.
		this.builder.setProperty(this.date == null, () -> this.date = date == null || date.isEmpty() ? new SPE_TRNDATE() : new SPE_TRNDATE(date), "GCR_DATE");
		return this;
	}

	/**
	 * Get the ABECS GCR_TIME parameter.
	 *
	 * @return The transaction time, or {@code null} if not set.
	 */
	public String getTime() {
		return this.time == null ? null : this.time.getTime();
	}

	/**
	 * Set the ABECS GCR_TIME parameter.
	 *
	 * @param time The transaction time, or empty/{@code null} to use the default time.
	 *
	 * @return This instance.
	 *
	 * @throws IllegalStateException If this command already built, or this property is already set.
	 * @throws IllegalArgumentException If {@code time} is an invalid value.
	 */
	public GCR setTime(String time) throws IllegalStateException {
		// A null or empty time falls back to the no-argument SPE_TRNTIME.
		this.builder.setProperty(this.time == null, () -> this.time = time == null || time.isEmpty() ? new SPE_TRNTIME() : new SPE_TRNTIME(time), "GCR_TIME");
		return this;
	}

	/**
	 * Get the ABECS GCR_TABVER parameter.
	 *
	 * @return The application list version, or {@code null} if not set.
	 */
	public String getTabVer() {
		return this.tabVer;
	}

	/**
	 * Set the ABECS GCR_TABVER parameter.
	 *
	 * This is a mandatory parameter.
	 *
	 * @param tabVer The application list version (up to 10 characters).
	 *
	 * @return This instance.
	 *
	 * @throws IllegalStateException If this command already built, or this property is already set.
	 * @throws IllegalArgumentException If {@code tabVer} is an invalid value.
	 */
	public GCR setTabVer(String tabVer) throws IllegalStateException {
		this.builder.setProperty(this.tabVer == null, () -> {
			Builder.validateA(10, tabVer);
			this.tabVer = tabVer;
			return;
		}, "GCR_TABVER");

		return this;
	}

	/**
	 * Get the ABECS GCR_QTDAPP and GCR_IDAPPn parameters.
	 *
	 * @return The AID list, or {@code null} if not set.
	 */
	public Set<String> getAppList() {
		return this.appList;
	}

	/**
	 * Set the ABECS GCR_QTDAPP and GCR_IDAPPn parameters.
	 *
	 * This is an optional parameter, with an empty list as the default value if not set.
	 *
	 * @param apps The AID list (up to 99 entries of up to four characters each).
	 *
	 * @return This instance.
	 *
	 * @throws IllegalStateException If this command already built, or this property is already set.
	 * @throws IllegalArgumentException If {@code apps} is an invalid value.
	 */
	public GCR setAppList(String... apps) throws IllegalStateException {
		// The entries are collected into a new set, so the caller's array is not kept.
		this.builder.setProperty(this.appList == null, () -> {
			Set<String> appList = new LinkedHashSet<>();

			for (int i = 0; i < apps.length; i++) {
				try {
					Builder.validateA(4, apps[i]);
				} catch (IllegalArgumentException e) {
					// The rethrown message includes the index of the failing entry, for example
					// "Invalid ID at index 2: ...".
					throw new IllegalArgumentException(String.format("Invalid ID at index %d: %s", i, e.getMessage()));
				}

				// Duplicates are dropped silently and do not count toward the limit of 99; the
				// 100th distinct entry throws. Because the throw happens inside the lambda,
				// appList stays null.
				if (appList.add(apps[i]) && appList.size() > 99) {
					throw new IllegalArgumentException("Too many entries (max: 99)");
				}
			}

			// The set is wrapped as unmodifiable, so callers of getAppList() cannot change what
			// gets encoded.
			this.appList = Collections.unmodifiableSet(appList);

			return;
		}, "GCR_IDAPPn");

		return this;
	}

	/**
	 * Check if the ABECS "GCR_CTLSON" parameter is set to true.
	 *
	 * @return {@code true} if "GCR_CTLSON" is not set or set to true, or {@code false} otherwise.
	 */
	public boolean isCtlsOn() {
		// An unset value reads as true.
		return this.ctlsOn == null || this.ctlsOn;
	}

	/**
	 * Set the ABECS "GCR_CTLSON" parameter.
	 *
	 * This is an optional parameter, with {@code true} as the default value if not set.
	 *
	 * @param ctlsOn Whether the ABECS parameter should be set to true or false.
	 *
	 * @return This instance.
	 *
	 * @throws IllegalStateException If this command already built, or this property is already set.
	 */
	public GCR setCtlsOn(boolean ctlsOn) throws IllegalStateException {
		this.builder.setProperty(this.ctlsOn == null, () -> this.ctlsOn = ctlsOn, "GCR_CTLSON");
		return this;
	}

	@Override
	protected AbecsBuffer getCLRDATA() {
		return this.builder.getCLRDATA();
	}

	@Override
	public Response send(Connection conn) throws IOException {
		return (Response) super.send(conn);
	}

	@Override
	public Response readResponse(Connection conn) throws IOException {
		br.com.alvonia.gpinpad.Response resp = super.readResponse(conn);
		// The connection is passed along so the reply parser can read the DWK.WkPAN attribute
		// stored on it.
		return resp == null ? null : new Response(resp, conn);
	}

	@Override
	public String toString() {
		// With no parameters set, the text matches the bare command, which is also what gets sent.
		if (!this.hasParameters()) {
			return super.toString();
		} else {
			Map<String, String> params = new LinkedHashMap<>();

			params.put("GCR_ACQIDXREQ", this.acqIdxReq == null ? null : Integer.toString(this.acqIdxReq));
			params.put("GCR_APPTYPREQ", this.appTypeReq == null ? null : Integer.toString(this.appTypeReq));
			params.put("GCR_AMOUNT", this.amount == null ? null : Long.toString(this.getAmount()));
			params.put("GCR_DATE", this.getDate());
			params.put("GCR_TIME", this.getTime());
			params.put("GCR_TABVER", this.tabVer == null ? null : this.tabVer);
			params.put("GCR_QTDAPP", this.appList == null ? null : Integer.toString(this.appList.size()));

			if (this.appList != null) {
				int i = 0;
				for (String app : this.getAppList()) {
					++i;
					params.put(String.format("GCR_IDAPP%d", i), app);
				}
			}

			if (this.ctlsOn != null) {
				params.put("GCR_CTLSON", this.isCtlsOn() ? "1" : "0");
			}

			StringBuilder sb = new StringBuilder(super.toString()).append(" { ");

			int count = 0;
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (count > 0) {
					sb.append(", ");
				}

				String value = param.getValue() == null ? "(UNDEFINED)" : param.getValue();

				sb.append(param.getKey()).append(": ").append(value);
				++count;
			}

			sb.append(" }");

			return sb.toString();
		}
	}

	/**
	 * Response for the {@link GCR} ABECS command, with card information.
	 *
	 */
	public static final class Response extends br.com.alvonia.gpinpad.Response {
		private final int cardTypeCode;
		private final int iccStatus;
		private final int appType;
		private final int acqIdx;
		private final String recIdx;
		private final String trk1;
		private final String trk2;
		private final String trk3;
		private final String pan;
		private final int panSeqNo;
		private final String appLabel;
		private final int serviceCode;
		private final String chName;
		private final String cardExp;
		private final int issuerCountry;
		private final String acqRd;
		private final String notification;

		/**
		 * All fields stay at -1 or null unless this is a GCR reply with status OK. For an NTM
		 * reply, only the notification message is kept.
		 */
		private Response(br.com.alvonia.gpinpad.Response genericResp, Connection conn) {
			super(genericResp);

			int cardTypeCode = -1;
			int iccStatus = -1;
			int appType = -1;
			int acqIdx = -1;
			String recIdx = null;
			String trk1 = null;
			String trk2 = null;
			String trk3 = null;
			String pan = null;
			int panSeqNo = -1;
			String appLabel = null;
			int srvCode = -1;
			String chName = null;
			String cardExp = null;
			int isscntry = -1;
			String acqRd = null;
			String notification = null;

			if (!this.getId().equals(ID) || this.getStatus() != Status.OK) {
				if (this.getId().equals("NTM")) {
					Notification ntm = (Notification) genericResp;
					notification = ntm.getMessage();
				}
			} else {
				AbecsBuffer payload = this.getPayloadData();

				// The read position is marked and restored in the finally block, so the payload
				// can be read again even if parsing throws.
				Buffer.State pos = payload.mark();

				try {
					payload.readN(3); // len

					cardTypeCode = payload.readN(2).intValue();
					iccStatus = payload.readN(1).intValue();

					appType = payload.readN(2).intValue();
					acqIdx = payload.readN(2).intValue();

					recIdx = payload.readA(2);

					// The presence of this attribute changes the layout. Track and PAN fields then
					// go through decryptTrack/decryptPAN, track 2 is 40 wide instead of 37, and
					// the track-3 length field is not read.
					DWK.WkPAN wkPan = (DWK.WkPAN) conn.attributes.get(DWK.ATTR_WK_PAN);

					payload.readN(2); // lenTrk1
					trk1 = payload.readA(76);

					if (wkPan != null) {
						trk1 = wkPan.decryptTrack(trk1);
					}

					payload.readN(2); // lenTrk2
					// The width of track 2 depends on whether a DWK.WkPAN is present: 40 with it,
					// 37 without.
					trk2 = payload.readA(wkPan == null ? 37 : 40);

					if (wkPan != null) {
						trk2 = wkPan.decryptTrack(trk2);
					} else {
						// The track-3 length field is read only in the layout without a DWK.WkPAN.
						payload.readN(3); // lenTrk3
					}

					trk3 = payload.readA(104);

					if (wkPan != null) {
						trk3 = wkPan.decryptTrack(trk3);
					}

					payload.readN(2); // lenPAN

					pan = payload.readA(19);

					if (wkPan != null) {
						pan = wkPan.decryptPAN(pan);
					}

					panSeqNo = payload.readN(2).intValue();
					appLabel = payload.readA(16);
					srvCode = payload.readN(3).intValue();
					chName = payload.readA(26);
					// The expiry is zero-padded to six digits, so a read value of 51231 becomes
					// "051231".
					cardExp = String.format("%06d", payload.readN(6));
					// These 29 bytes are skipped and not stored.
					payload.readBytes(29);
					isscntry = payload.readN(3).intValue();

					// GCR_ACQRD must take up exactly the rest of the payload; any other length
					// makes parsing fail with ProtocolException.
					int acqRdLen = payload.readN(3).intValue();

					if (payload.availableRead() != acqRdLen) {
						throw new ProtocolException("Invalid GCR_ACQRDLEN: %d (expected: %d)", acqRdLen, payload.availableRead());
					}

					acqRd = payload.readA(acqRdLen);
				} finally {
					payload.reset(pos);
				}
			}

			this.cardTypeCode = cardTypeCode;
			this.iccStatus = iccStatus;
			this.appType = appType;
			this.acqIdx = acqIdx;
			this.recIdx = recIdx;
			this.trk1 = trk1;
			this.trk2 = trk2;
			this.trk3 = trk3;
			this.pan = pan;
			this.panSeqNo = panSeqNo;
			this.appLabel = appLabel;
			this.serviceCode = srvCode;
			this.chName = chName;
			this.cardExp = cardExp;
			this.issuerCountry = isscntry;
			this.acqRd = acqRd;
			this.notification = notification;
		}

		/**
		 * Get the message of a NTM response.
		 *
		 * @return The message.
		 */
		public String getNotification() {
			return this.notification;
		}

		/**
		 * Get the ABECS GCR_CARDTYPE parameter.
		 *
		 * @return The card type code if successful, otherwise -1.
		 */
		public int getCardTypeCode() {
			return this.cardTypeCode;
		}

		/**
		 * Get the card type instance for the ABECS GCR_CARDTYPE parameter.
		 *
		 * @return The card type instance if found, otherwise {@code null}.
		 */
		public CardType getCardType() {
			return CardType.getInstance(this.cardTypeCode);
		}

		/**
		 * Get the ABECS GCR_STATCHIP parameter.
		 *
		 * @return The ICC status code if successful, otherwise -1.
		 */
		public int getIccStatusCode() {
			return this.iccStatus;
		}

		/**
		 * Get the ICC status instance for the ABECS GCR_STATCHIP parameter.
		 *
		 * @return The ICC status if found, otherwise {@code null}.
		 */
		public IccStatus getIccStatus() {
			// An unset code of -1 maps to null. Other codes that match no constant also yield
			// null.
			return this.iccStatus == -1 ? null : IccStatus.getInstance(this.iccStatus);
		}

		/**
		 * Get the ABECS GCR_APPTYPE parameter.
		 *
		 * @return The application type code if successful, otherwise -1.
		 */
		public int getAppType() {
			return this.appType;
		}

		/**
		 * Get the ABECS GCR_ACQIDX parameter.
		 *
		 * @return The acquiring table index code if successful, otherwise -1.
		 */
		public int getAcqIdx() {
			return this.acqIdx;
		}

		/**
		 * Get the ABECS GCR_RECIDX parameter.
		 *
		 * @return The application table index code if successful, otherwise {@code null}.
		 */
		public String getRecIdx() {
			return this.recIdx;
		}

		/**
		 * Get the ABECS GCR_TRK1 parameter.
		 *
		 * @return The raw content if successful, otherwise {@code null}.
		 */
		public String getTrk1() {
			return this.trk1;
		}

		/**
		 * Get the ABECS GCR_TRK2 parameter.
		 *
		 * @return The raw content if successful, otherwise {@code null}.
		 */
		public String getTrk2() {
			return this.trk2;
		}

		/**
		 * Get the ABECS GCR_TRK3 parameter.
		 *
		 * @return The raw content if successful, otherwise {@code null}.
		 */
		public String getTrk3() {
			return this.trk3;
		}

		/**
		 * Get the ABECS GCR_PAN parameter.
		 *
		 * @return The raw content if successful, otherwise {@code null}.
		 */
		public String getPAN() {
			return this.pan;
		}

		/**
		 * Get the ABECS GCR_PANSEQNO parameter.
		 *
		 * @return The PAN sequence code if successful, otherwise -1.
		 */
		public int getPanSeqNo() {
			return this.panSeqNo;
		}

		/**
		 * Get the ABECS GCR_APPLABEL parameter.
		 *
		 * @return The application label if successful, otherwise {@code null}.
		 */
		public String getAppLabel() {
			return this.appLabel;
		}

		/**
		 * Get the ABECS GCR_SRVCODE parameter.
		 *
		 * @return The service code if successful, otherwise -1.
		 */
		public int getServiceCode() {
			return this.serviceCode;
		}

		/**
		 * Get the ABECS GCR_CHNAME parameter.
		 *
		 * @return The cardholder name if successful, otherwise {@code null}.
		 */
		public String getChName() {
			return this.chName;
		}

		/**
		 * Get the ABECS GCR_CARDEXP parameter.
		 *
		 * @return The six-digit card expiration date if successful, otherwise {@code null}.
		 */
		public String getCardExp() {
			return this.cardExp;
		}

		/**
		 * Get the ABECS GCR_ISSCNTRY parameter.
		 *
		 * @return The issuer country code if successful, otherwise -1.
		 */
		public int getIssuerCountry() {
			return this.issuerCountry;
		}

		/**
		 * Get the ABECS GCR_ACQRD parameter.
		 *
		 * @return The data as a copy in a {@link AbecsBuffer} instance if successful, or {@code null} otherwise.
		 */
		public AbecsBuffer getAcqRd() {
			if (this.acqRd == null) {
				return null;
			} else {
				int len = this.acqRd.length();
				// Each call returns a new buffer, so callers cannot change the stored data.
				return new AbecsBuffer(len).writeA(len, this.acqRd);
			}
		}

		@Override
		public GCR getCommand() {
			return (GCR) super.getCommand();
		}

		@Override
		public String toString() {
			if (this.getId().equals("NTM")) {
				return new Notification(this).toString();
			} else if (!this.getId().equals(ID) || this.getStatus() != Status.OK) {
				return super.toString();
			} else {
				Map<String, String> params = new LinkedHashMap<>();

				// The constant name is appended only when the code matches a known constant.
				params.put("GCR_CARDTYPE", String.format("%d%s",
						this.cardTypeCode,
						this.getCardType() == null ? "" : String.format(" (%s)", this.getCardType().name())));

				params.put("GCR_STATCHIP", String.format("%d%s",
						this.iccStatus,
						this.getIccStatus() == null ? "" : String.format(" (%s)", this.getIccStatus().name())));

				params.put("GCR_APPTYPE", Integer.toString(this.appType));
				params.put("GCR_ACQIDX", Integer.toString(this.acqIdx));
				params.put("GCR_RECIDX", this.recIdx);
				params.put("GCR_TRK1", this.trk1);
				params.put("GCR_TRK2", this.trk2);
				params.put("GCR_TRK3", this.trk3);
				params.put("GCR_PAN", this.pan);
				params.put("GCR_PANSEQNO", Integer.toString(this.panSeqNo));
				params.put("GCR_APPLABEL", this.appLabel);
				params.put("GCR_SRVCODE", Integer.toString(this.serviceCode));
				params.put("GCR_CHNAME", this.chName);
				params.put("GCR_CARDEXP", this.cardExp);
				params.put("GCR_ISSCNTRY", Integer.toString(this.issuerCountry));
				params.put("GCR_ACQRD", this.acqRd);

				StringBuilder sb = new StringBuilder(super.toString()).append(" { ");

				int count = 0;
				for (Map.Entry<String, String> param : params.entrySet()) {
					if (count > 0) {
						sb.append(", ");
					}

					sb.append(param.getKey()).append(": ").append(param.getValue());
					++count;
				}

				sb.append(" }");

				return sb.toString();
			}
		}
	}

	/**
	 * The ABECS GCR_CARDTYPE parameter codes.
	 *
	 *
	 */
	public enum CardType {
		/**
		 * No constant uses -1, so an unparsed reply gives a null CardType.
		 */
		MAGSTRIPE(0), ICC_EMV(3), CTLS_MAGSTRIPE(5), CTLS_EMV(6);

		/**
		 * Built once when the class loads. Lookups of unknown codes return null.
		 */
		private static final Map<Integer, CardType> MAP = new HashMap<>();

		static {
			for (CardType val : CardType.values()) {
				MAP.put(val.getCode(), val);
			}
		}

		public static CardType getInstance(int code) {
			return MAP.get(code);
		}

		private final int code;

		private CardType(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}

		@Override
		public String toString() {
			return this.name();
		}
	}

	/**
	 * The ABECS GCR_STATCHIP parameter codes.
	 *
	 *
	 */
	public enum IccStatus {
		SUCCESS(0), ERROR_FALLBACK(1), APP_NOT_SUPPORTED(2);

		private static final Map<Integer, IccStatus> MAP = new HashMap<>();

		static {
			for (IccStatus val : IccStatus.values()) {
				MAP.put(val.getCode(), val);
			}
		}

		public static IccStatus getInstance(int code) {
			return MAP.get(code);
		}

		private final int code;

		private IccStatus(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}

		@Override
		public String toString() {
			return this.name();
		}
	}
}
