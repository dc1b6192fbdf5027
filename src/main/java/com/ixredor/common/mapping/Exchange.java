/*
 * Maps short exchange codes to a descriptive name, a time-zone id, local opening and closing times
 * stored as hour*100+minute, and a number of minutes added after the close. Callers turn a code
 * into a constant through parse, which returns UNKNOWN for any code that lacks numeric hours or a
 * usable zone id. The weekend, holiday and open-state checks first convert a Date into the
 * exchange's own zone through getLocalTime and getTimezone. They then combine a weekend rule, a
 * holiday lookup in WorldwideExchangeCalendar and the inclusive open/close window. The zone object
 * and the set of platform zone ids are built on first use and reused after that.
 */
package com.ixredor.common.mapping;

import com.ixredor.common.calendar.WorldwideExchangeCalendar;
import com.ixredor.common.models.Model;
import com.ixredor.common.sets.ValidationException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * parse matches each constant's own identifier, never its descriptive name. Constants whose hours
 * are Integer.MAX_VALUE, or whose zone id is empty, exist as codes, but parse turns them into
 * UNKNOWN.
 */
public enum Exchange {
  //@formatter:off
  ABD     ("Abu Dhabi Securities Exchange"                        ,"GMT+4"               ,1000 , 1350                   ), 
  ABJ     ("Abidjan Stock Exchange"                               ,"GMT"              ,900  , 1500                   ),
  ADC     ("NASD Alternative Display Facility for NYSE/AMEX Issues","US/Eastern"     ,930  , 1600                   ), 
  ADF     ("NASD ADF when trading NASDAQ Global Market"           ,"US/Eastern"      ,930  , 1600                   ),
  /**
   * ADS opens at 800 and closes at 1715 in US/Eastern, so its isOpen window is wider than the 930
   * to 1600 entries around it, and getCloseTimePlusDelay returns 1730 for it.
   */
  ADS     ("NASD ADF when trading NASDAQ Capital Market"          ,"US/Eastern"      ,800  , 1715                   ), 
  AEX     ("Euronext Amsterdam"                                   ,"CET"                 ,900  , 1740                   ),
  /**
   * Integer.MAX_VALUE in both time columns marks an exchange with no configured hours.
   * hasValidOpenAndCloseTime is false for it, so parse("AFT") yields UNKNOWN, although code that
   * names AFT directly still gets the constant.
   */
  AFT     ("The Agricultural Futures Exchange of Thailand"        ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  AKT     ("AKTIETORGET EXCHANGE"                                 ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  ALP     ("Canada Alpha Trading"                                 ,"Canada/Eastern"      ,930  , 1700                   ), 
  AMM     ("Amman Stock Exchange"                                 ,"Asia/Amman"                 ,1030 , 1230                   ),
  AQX     ("AQUIS MTF"                                            ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  AS      ("AMSTERDAM STOCK EXCHANGE"                             ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  ASE     ("American Stock Exchange"                              ,"US/Eastern"      ,930  , 1600                   ),
  ASQ     ("AMEX Consolidated"                                    ,"US/Eastern"      ,930  , 1600                   ), 
  /**
   * The fifth argument overrides the snap delay. ASX closes at 1600 and getCloseTimePlusDelay adds
   * 52 minutes, giving 1652.
   */
  ASX     ("Australian Stock Exchange Ltd"                        ,"Australia/Sydney"     ,1000 , 1600 , 52                 ),
  ATH     ("Athens Stock Exchange"                                ,"EET"                 ,1030 , 1700                   ), 
  AUX     ("Australian Consolidated Equities"                     ,"Australia/Sydney"           ,1000 , 1600                   ),
  AX      ("AUSTRALIAN STOCK EXCHANGE"                            ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  BAE     ("Baku Stock Exchange"                                  ,"Asia/Baku"                  ,1040 , 1630                   ), 
  BAH     ("Bahrain Stock Exchange"                               ,"Asia/Bahrain"               ,930  , 1300                   ), 
  BAR     ("The Barcelona Stock Exchange"                         ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  BAT     ("BATS SE when trading NYSE/AMEX"                       ,"US/Eastern"      ,930  , 1600                   ), 
  BCC     ("MAT - Buenos Aires Cereal Exchange"                   ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  BDB     ("Beirut Stock Exchange"                                ,"Asia/Beirut"                ,930  , 1230                   ), 
  BDC     ("Thai Bond Market Association"                         ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  BDS     ("BOAT"                                                 ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  /**
   * BE and BER carry identical CET hours as separate constants, so parse returns whichever of the
   * two codes the caller passed.
   */
  BE      ("BERLIN STOCK EXCHANGE"                                ,"CET"                 ,800  , 2000                   ), 
  BEC     ("Bolsa Electronica de Chile"                           ,"America/Santiago"        ,930  , 1600                   ), 
  BEL     ("Belgrade Stock Exchange"                              ,"CET"                 ,930  , 1500                   ),
  BER     ("Berlin Stock Exchange"                                ,"CET"                 ,800  , 2000                   ), 
  BFE     ("The Baltic Exchange"                                  ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  BFX     ("Belgian Futures and Options Exchange (BELFOX)"        ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  BHX     ("Bahrain Financial Exchange Commodities (Mon-Fri)"     ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  BIL     ("Bilbao Stock Exchange"                                ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  BLG     ("Bulgarian Stock Exchange - Sofia"                     ,"EET"                 ,1000 , 1700                   ), 
  BMF     ("Brazilian Commodity and Futures Exchange"             ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  BNL     ("Banja Luka Stock Exchange"                            ,"CET"                 ,830  , 1300                   ),
  BOS     ("Boston Stock Exchange Inc"                            ,"US/Eastern"      ,930  , 1602                   ),
  BQB     ("BANCA INTESA AD BEOGRAD"                              ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  BRA     ("Bratislava Stock Exchange"                            ,"CET"                 ,1030 , 1530                   ),
  BRN     ("Berne Stock Exchange"                                 ,"CET"                 ,900  , 1630                   ),
  BRU     ("Brussels Stock Exchange"                              ,"CET"                 ,900  , 1740                   ),
  BSE     ("BSE Ltd"                                              ,"Asia/Calcutta"              ,915  , 1530                   ), 
  BSM     ("Botswana Stock Exchange"                              ,"CAT"            ,1030 , 1330                   ), 
  BTE     ("BATS Europe"                                          ,"Europe/London"               ,715  , 1715                   ), 
  BTQ     ("BATS Consolidated"                                    ,"US/Eastern"      ,930  , 1600                   ),
  BTY     ("BATS Y EXCHANGE"                                      ,"US/Eastern"      ,930  , 1600                   ), 
  /**
   * BUA has no hours and parses to UNKNOWN, while BUD on the next line has CET hours. Their
   * descriptive names differ only in letter case, and parse never reads those names.
   */
  BUA     ("BUDAPEST STOCK EXCHANGE"                              ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  BUD     ("Budapest Stock Exchange"                              ,"CET"                 ,815  , 1720                   ), 
  BUE     ("Bolsa de Comercio de Buenos Aires"                    ,"America/Argentina/Buenos_Aires"  ,1100 , 1700                   ),
  BUH     ("The Bucharest Stock Exchange"                         ,"EET"                 ,930  , 1840                   ), 
  BUR     ("Burgundy"                                             ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  CAG     ("CA-CIB"                                               ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  CAI     ("The Egyptian Exchange"                                ,"Africa/Cairo"                 ,1000 , 1430                   ), 
  CAL     ("The Calcutta Stock Exchange"                          ,"Asia/Calcutta"              ,915  , 1530                   ), 
  CAQ     ("Canadian Composite"                                   ,"Canada/Eastern"      ,930  , 1700                   ),
  CAS     ("Casablanca Stock Exchange"                            ,"Africa/Casablanca"            ,900  , 1540                   ),
  CBF     ("CBOE Futures Exchange"                                ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  CBT     ("Chicago Board of Trade"                               ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  CCS     ("Bolsa de Valores de Caracas"                          ,"America/Caracas"               ,900  , 1300                   ), 
  CD1     ("CIBC"                                                 ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  CFX     ("China Financial Futures Exchange"                     ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  CGS     ("CITIBANK"                                             ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  CHA     ("CHI-X Australia"                                      ,"Australia/Sydney"            ,1000 , 1612                   ),
  CHI     ("Instinet"                                             ,"Europe/London"              ,930  , 1600                   ),
  CHJ     ("Chi-X Japan"                                          ,"GMT+9"              ,800  , 1600                   ), 
  CHT     ("Chittagong Stock Exchange"                            ,"Asia/Dhaka"                 ,1030 , 1430                   ),
  CME     ("Chicago Mercantile Exchange"                          ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  CMX     ("Commodities Exchange Centre (CEC)"                    ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  CNX     ("Canadian Trading and Quotation System Inc"            ,"Canada/Eastern"      ,930  , 1600                   ), 
  CO      ("COPENHAGEN STOCK EXCHANGE"                            ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  COL     ("Bolsa de Valores de Colombia"                         ,"America/Bogota"                ,830  , 1500                   ), 
  CPH     ("OMX Nordic Exchange Copenhagen A/S"                   ,"CET"                 ,900  , 1700                   ),
  CPL     ("THOMSON REUTERS COMPOSITE EMEA"                       ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  CPN     ("THOMSON REUTERS COMPOSITE AMER"                       ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  CPT     ("THOMSON REUTERS COMPOSITE ASIA"                       ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  CRI     ("Costa Rica Exchange"                                  ,"America/Costa_Rica"                ,900  , 1300                   ), 
  CSE     ("Colombo Stock Exchange"                               ,"Asia/Colombo"               ,930  , 1430                   ),
  CSI     ("CHINA SECURITIES INDEX COMPANY"                       ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  CVE     ("Canadian Ventures Exchange"                           ,"Canada/Eastern"      ,930  , 1700                   ), 
  CXC     ("Instinet Canada CHI-X"                                ,"Canada/Eastern"              ,830  , 1700                   ), 
  CXX     ("Chi-X Canada CX2 ATS"                                 ,"Canada/Eastern"              ,830  , 1700                   ), 
  CYS     ("The Cyprus Stock Exchange"                            ,"EET"                 ,1030 , 1700                   ),
  DAL     ("DAIWA EUROPE LTD LONDON"                              ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  DBX     ("Dubai Financial Market"                               ,"GMT+4"               ,1000 , 1350                   ), 
  DEA     ("Direct Edge - EDGA when trading NYSE/AMEX"            ,"US/Eastern"      ,930  , 1600                   ),
  DEU     ("German Composite"                                     ,"CET"                 ,800  , 2000                   ),
  DEX     ("Direct Edge - EDGX when trading NYSE/AMEX"            ,"US/Eastern"      ,930  , 1600                   ), 
  DGX     ("Dubai Gold and Commodity Exchange"                    ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  DIX     ("Dubai International Financial Exchange Ltd (Sun to Thu)","GMT+4"               ,1000 , 1350                   ),
  DJI     ("Dow Jones International Indices (Sun - Thu)"          ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  DLC     ("Dalian Commodity Exchange"                            ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  DOF     ("IBOXX INDICES HISTORICAL"                             ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  DOT     ("IBOXX INDICES REAL TIME"                              ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  DSE     ("Dhaka Stock Exchange Ltd"                             ,"Asia/Dhaka"                 ,1030 , 1430                   ), 
  DSM     ("Qatar Exchange"                                       ,"Asia/Qatar"                 ,930  , 1315                   ), 
  /**
   * "EAT" does not start with gmt, so hasValidTimezoneId accepts it only if the platform's
   * available id list contains exactly that string.
   */
  DSS     ("Dar es Salaam Stock Exchange"                         ,"EAT"            ,1000 , 1200                   ), 
  DSX     ("Damascus Stock Exchange"                              ,"Asia/Damascus"              ,1100 , 1300                   ),
  DUS     ("Dusseldorf Stock Exchange"                            ,"CET"                 ,800  , 2000                   ), 
  EEX     ("European Energy Exchange (Mon-Fri)"                   ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  /**
   * EJV spans 0 to 2400, so on any business day every local minute from 0 to 2359 falls inside its
   * isOpen window. Its 2400 close also makes getCloseTimePlusDelay roll past midnight, as worked
   * out there.
   */
  EJV     ("TR Pricing Service"                                   ,"US/Eastern"      ,0    , 2400                   ), 
  EME     ("Thomson Reuters LPC/LSTA Mark-to-Market Pricing - USA",""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  ENP     ("EXANE"                                                ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  EQD     ("Equiduct"                                             ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  ETX     ("EuroTLX"                                              ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  EUX     ("Eurex"                                                ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  EWX     ("European Warrant Exchange (EUWAX)"                    ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  F       ("FRANKFURT STOCK EXCHANGE"                             ,"CET"                 ,800  , 2000                   ), 
  FBF     ("Swedish Mutual Fund Association"                      ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  FBL     ("CREDIT SUISSE"                                        ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  FDI     ("Spanish Investment Funds"                             ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  FKA     ("Fukuoka Stock Exchange"                               ,"GMT+9"               ,900  , 1530                   ), 
  FN7     ("RAND MERCHANT BANK"                                   ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  /**
   * FNR and GSD share a descriptive name, but only GSD has hours, so parse("FNR") returns UNKNOWN
   * and parse("GSD") returns GSD.
   */
  FNR     ("FINRA"                                                ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  FOM     ("Finland Options Market (Helsinki Securities & Derivatives Ex",""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  FRA     ("Frankfurt Stock Exchange"                             ,"CET"                 ,800  , 2000                   ), 
  FSI     ("FTSE International"                                   ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  FTP     ("BUENOS AIRES STOCK EXCHANGE"                          ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  GBT     ("Global Board of Trade Derivatives"                    ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  GEM     ("CME Growth and emerging markets"                      ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  GER     ("Xetra"                                                ,"CET"                 ,800  , 2000                   ), 
  GSD     ("FINRA"                                                ,"US/Eastern"      ,800  , 1715                   ),
  /**
   * A bare "GMT" passes the gmt prefix test as well, so this entry is evaluated at a zero offset.
   */
  GSE     ("Ghana Stock Exchange"                                 ,"GMT"              ,930  , 1500                   ),
  GSU     ("Guangxi Sugar Exchange"                               ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  GYQ     ("Bolsa de Valores de Guayaquil"                        ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  HA      ("HANNOVER STOCK EXCHANGE"                              ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  HAM     ("Hamburg Stock Exchange"                               ,"CET"                 ,800  , 2000                   ), 
  HAN     ("Hanover Stock Exchange"                               ,"CET"                 ,800  , 2000                   ),   
  HEX     ("OMX Nordic Exchange Helsinki Oy"                      ,"CET"                 ,1000 , 1830                   ), 
  HFE     ("Hong Kong Futures Exchange Ltd"                       ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  HKG     ("The Stock Exchange of Hong Kong Ltd"                  ,"Asia/Hong_Kong"                ,930  , 1600                   ), 
  HMT     ("HI MTF"                                               ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  HNX     ("Hanoi Stock Exchange"                                 ,"GMT+7"               ,800  , 1430                   ), 
  HSX     ("Ho Chi Minh Securities Trading Centre"                ,"GMT+7"               ,900  , 1500                   ),
  HYP     ("HYPOVEREINSBANK"                                      ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  I       ("IRISH STOCK EXCHANGE"                                 ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  IBX     ("iBOXX Ltd"                                            ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  ICA     ("Intercontinental Exchange Canada"                     ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  ICD     ("Indonesia Commodity and Derivatives"                  ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  ICE     ("ICELAND STOCK EXCHANGE"                               ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  ICX     ("OMX Nordic Exchange Iceland hf."                      ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  IEU     ("Intercontinental Exchange Europe"                     ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  IMM     ("CME:International Monetary Market"                    ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  INC     ("India Consolidated RICs"                              ,"Asia/Calcutta"              ,915  , 1530                   ), 
  IND     ("World Indices"                                        ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  IOM     ("CME:Index and Options Market"                         ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  ISD     ("ICAP Securities and Derivatives Exchange"             ,"Europe/London"               ,800  , 1630                   ), 
  ISE     ("The Irish Stock Exchange"                             ,"Europe/Dublin"               ,800  , 1630                   ),
  IST     ("Istanbul Stock Exchange"                              ,"Asia/Istanbul"               ,935  , 1740                   ), 
  ISX     ("Iraq Stock Exchange"                                  ,"Asia/Baghdad"                ,1000 , 1200                   ),
  IUS     ("Intercontinental Exchange US"                         ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  JAM     ("Jamaica Stock Exchange"                               ,"America/Jamaica"               ,930  , 1330                   ), 
  JEP     ("Japan Electric Power Exchange"                        ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  JFX     ("Jakarta Futures Exchange"                             ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  JKT     ("Indonesia Stock Exchange (formerly Jakarta SE)"       ,"Asia/Jakarta"               ,900  , 1550                   ),
  /**
   * Times are plain hhmm integers, so 448 opens at 04:48 local time. isOpen and getStatus compare
   * it as the number 448 against a value built the same way.
   */
  JNB     ("The Johannesburg Stock Exchange Limited"              ,"Africa/Johannesburg"                 ,448  , 1815                   ), 
  JNX     ("Sbi Japannext Co Ltd"                                 ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  JSF     ("Japan Securities Finance"                             ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  JSY     ("Johannesburg Stock Exchange Interest Rate Exchange - YieldX"   ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),   
  KAR     ("The Karachi Stock Exchange (Guarantee) Ltd"           ,"Asia/Karachi"               ,930  , 1530                   ), 
  KAZ     ("Kazakhstan Stock Exchange"                            ,"GMT+6"              ,1130 , 1700                   ),
  KFE     ("Korea Futures Exchange"                               ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  KL      ("KUALA LUMPUR STOCK EXCHANGE"                          ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  KLS     ("Kuala Lumpur Stock Exchange"                          ,"Asia/Kuala_Lumpur"           ,900  , 1700                   ), 
  KNX     ("Korea New Exchange (KONEX)"                           ,"GMT+9"               ,900  , 1515                   ),
  KOE     ("Korea Securities Dealers Automated Quotation (KOSDAQ)","GMT+9"               ,900  , 1500                   ), 
  KSC     ("Korea Stock Exchange"                                 ,"GMT+9"               ,900  , 1500                   ),
  /**
   * KUW is one of the three constants that isWeekend gives a Friday–Saturday weekend instead of
   * Saturday–Sunday.
   */
  KUW     ("Kuwait Stock Exchange"                                ,"Asia/Kuwait"                ,900  , 1230                   ), 
  L       ("LONDON STOCK EXCHANGE"                                ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  LAG     ("The Nigerian Stock Exchange"                          ,"Africa/Lagos"                 ,830  , 1330                   ), 
  LAT     ("LATIBEX"                                              ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  LCA     ("AMEX when trading NASDAQ Global Market"               ,"US/Eastern"      ,930  , 1600                   ), 
  LCB     ("Boston SE when trading NASDAQ Global Market"          ,"US/Eastern"      ,930  , 1602                   ),
  LCD     ("Direct Edge - EDGX when trading NASDAQ"               ,"US/Eastern"      ,930  , 1600                   ),
  LCM     ("Midwest SE when trading NASDAQ Global Market"         ,"US/Eastern"      ,930  , 1600                   ),
  LCP     ("NYSE Arca when trading NASDAQ Global Market"          ,"US/Eastern"      ,930  , 1600                   ),
  LCZ     ("BATS SE when trading NASDAQ"                          ,"US/Eastern"      ,930  , 1600                   ),
  LDA     ("Direct Edge - EDGA when trading NASDAQ"               ,"US/Eastern"      ,930  , 1600                   ),
  LIP     ("Lipper"                                               ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  LIS     ("Euronext Lisbon"                                      ,"CET"                 ,900  , 1740                   ),
  LJU     ("Ljubljana Stock Exchange"                             ,"CET"                 ,800  , 1430                   ),
  LMA     ("Bolsa de Valores de Lima S.A."                        ,"America/Lima"                  ,900  , 1610                   ),
  LME     ("The London Metal Exchange"                            ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  LMX     ("LMAX"                                                 ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  /**
   * LSE passes 15 explicitly, the same as the default, so its close plus delay is 1635 plus 15
   * minutes, returned as 1650.
   */
  LSE     ("London Stock Exchange"                                ,"Europe/London"               ,800  , 1635 , 15              ), 
  LSX     ("Laos Securities Exchange"                             ,"GMT+7"               ,830  , 1130                   ), 
  LU      ("LUXEMBOURG STOCK EXCHANGE"                            ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  LUS     ("Lusaka Stock Exchange"                                ,"CAT"            ,1000 , 1400                   ),
  LUX     ("Luxembourg Stock Exchange"                            ,"CET"                 ,900  , 1700                   ), 
  MAD     ("Madrid Stock Exchange"                                ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  MAE     ("MAE - Mercado Abierto Electronico S.A."               ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  MAT     ("Euronext Paris - MATIF"                               ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  MAU     ("The Stock Exchange of Mauritius"                      ,"Indian/Mauritius"               ,900  , 1330                   ), 
  MCD     ("Multi-Commodity Exchange"                             ,"Asia/Calcutta"              ,915  , 1530                   ), 
  MCE     ("Madrid SE C.A.T.S."                                   ,"CET"                 ,900  , 1735                   ),
  MCI     ("Multi-Commodity Exchange of India"                    ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  MCX     ("Moscow Interbank Currency Exchange (MICEX)"           ,"Europe/Moscow"             ,1000 , 1850                   ),
  MDE     ("Mercado Mexicano de Derivados-Futures SA de CV"       ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  MDF     ("Mercado Mexicano de Derivados-Options SA de CV"       ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  MDX     ("Malaysia Derivatives Exchange Bhd"                    ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  MEN     ("Mendoza Stock Exchange"                               ,"America/Argentina/Mendoza"                ,1000 , 1700                   ), 
  MEX     ("Bolsa Mexicana de Valores S.A. de C.V."               ,"America/Mexico_City"               ,830  , 1500                   ),
  MFI     ("Madrid Fixed Income Market"                           ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  MGE     ("Minneapolis Grain Exchange"                           ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  MGL     ("JP MORGAN"                                            ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  MGS     ("Mongolian Stock Exchange"                             ,"GMT+8"              ,1000 , 1300                   ),
  MID     ("Chicago Stock Exchange"                               ,"US/Eastern"      ,930  , 1600                   ),
  MIL     ("Milan Stock Exchange"                                 ,"CET"                 ,900  , 1730                   ),
  MKE     ("Macedonian Stock Exchange"                            ,"Europe/Skopje"                 ,900  , 1300                   ), 
  /**
   * With a window of 1100 to 1130, isOpen is true on a business day only for local times 11:00
   * through 11:30, both ends included.
   */
  MLS     ("Malawi Stock Exchange"                                ,"CAT"            ,1100 , 1130                   ),
  MLT     ("Malta Stock Exchange"                                 ,"CET"                 ,930  , 1500                   ),
  MNP     ("MONEP"                                                ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  MOE     ("Montreal Options Exchange"                            ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  MON     ("Montreal Exchange"                                    ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  MOS     ("Moscow Stock Exchange Equities"                       ,"Europe/Moscow"             ,1000 , 1800                   ), 
  MOT     ("Montenegro Stock Exchange"                            ,"Europe/Podgorica"                ,930  , 1400                   ), 
  MPE     ("MAE ELECTRONIC EXCHANGE"                              ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  MRF     ("MEFF Renta Fija"                                      ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  MRV     ("MEFF Renta Variable"                                  ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  MSE     ("Moscow Stock Exchange (MOSTEX)"                       ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  MTV     ("Bolsa de Valores de Montevideo S.A."                  ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  MU      ("MUNICH STOCK EXCHANGE"                                ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  MUN     ("Munich Stock Exchange"                                ,"CET"                 ,800  , 2000                   ),
  /**
   * MUS shares the Friday–Saturday weekend rule with KUW and TLV in isWeekend.
   */
  MUS     ("Muscat Securities Market"                             ,"Asia/Muscat"                ,1000 , 1300                   ), 
  NAI     ("Nairobi Stock Exchange"                               ,"EAT"            ,900  , 1500                   ), 
  NAQ     ("Consolidated Issue listed on NASDAQ Capital Market"   ,"US/Eastern"      ,930  , 1600                   ), 
  NAS     ("NASDAQ Stock Exchange Capital Market"                 ,"US/Eastern"      ,930  , 1600                   ), 
  NBA     ("NASDAQ BASIC - AMEX"                                  ,"US/Eastern"      ,930  , 1600                   ), 
  NBN     ("NASDAQ BASIC - NYSE"                                  ,"US/Eastern"      ,930  , 1600                   ), 
  NCX     ("National Commodity and Derivatives Exchange of India" ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  NDA     ("CCM"                                                  ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  NEX     ("TSX Venture Exchange - NEX"                           ,"Canada/Eastern"      ,930  , 1700                   ),
  NFF     ("Norwegian Fund Broker Association"                    ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  NGM     ("Nordic Growth Market"                                 ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  NGO     ("Nagoya Stock Exchange"                                ,"GMT+9"               ,900  , 1530                   ), 
  NMQ     ("Consolidated Issue listed on NASDAQ Global Market"    ,"US/Eastern"      ,930  , 1600                   ), 
  NMS     ("NASDAQ Stock Exchange Global Market"                  ,"US/Eastern"      ,930  , 1600                   ), 
  NPX     ("Nordpool ASA 5 Day"                                   ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  NSE     ("The Namibian Stock Exchange"                          ,"Africa/Windhoek"                ,900  , 1815                   ),
  NSI     ("National Stock Exchange of India"                     ,"Asia/Calcutta"              ,915  , 1530                   ), 
  NSM     ("Nasdaq Stock Exchange Global Select Market"           ,"US/Eastern"      ,930  , 1600                   ),
  NSQ     ("Consolidated Issue Listed on Nasdaq Global Select Market"      ,"US/Eastern"      ,930  , 1600                   ), 
  NST     ("NORDEA BANK"                                          ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  NSX     ("Newcastle Stock Exchange"                             ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  NXB     ("NASDAQ BASIC - NASDAQ"                                ,"US/Eastern"      ,930  , 1600                   ), 
  NYC     ("ICE FUTURES U.S. (formerly NYCE)"                     ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  NYF     ("ICE FUTURES U.S. (formerly NYFE)"                     ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  NYL     ("NYSE LIFFE Precious Metal Futures"                    ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  NYM     ("NYMEX on Globex"                                      ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  NYQ     ("New York Consolidated"                                ,"US/Eastern"      ,930  , 1600                   ),
  /**
   * NYS delays by 37 minutes, so getCloseTimePlusDelay turns its 1600 close into 1637.
   */
  NYS     ("New York Stock Exchange"                              ,"US/Eastern"      ,930  , 1600 , 37              ), 
  NZC     ("New Zealand Stock Exchange"                           ,"Pacific/Auckland"     ,1000 , 1645                   ), 
  OBB     ("OTC Bulletin Board Market"                            ,"US/Eastern"      ,930  , 1600                   ),
  ODE     ("Osaka Dojima Commodity Exchange"                      ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  OL      ("OSLO STOCK EXCHANGE"                                  ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  OMG     ("Omega ATS"                                            ,"Canada/Eastern"              ,830  , 1700                   ), 
  ONE     ("One Chicago LLC"                                      ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  OPQ     ("OPRA National Best Bid & Offer"                       ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  OSA     ("Osaka Exchange"                                       ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  OSL     ("Oslo Stock Exchange"                                  ,"Europe/London"               ,800  , 1635                   ),
  OTC     ("OTC MARKETS GROUP INC"                                ,"US/Eastern"      ,930  , 1600                   ), 
  OTO     ("BUENOS AIRES STOCK EXCH OTC"                          ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  PAR     ("Paris Stock Exchange"                                 ,"CET"                 ,900  , 1740                   ),
  PBT     ("Philadelphia Board of Trade"                          ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  PCQ     ("Consolidated Issues Listed by NYSE/ARCA"              ,"US/Eastern"      ,930  , 1600                   ), 
  PFT     ("PFTS Securites Trading System (Ukraine)"              ,"EET"                 ,1030 , 1715                   ),
  PHS     ("Philippine Stock Exchange Inc"                        ,"Asia/Manila"               ,930  , 1530                   ),
  PKL     ("OTC Markets Group Inc - Limited Information"          ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  PKN     ("USA Pink Sheets"                                      ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),     
  PLS     ("Palestine Securities Exchange"                        ,"GMT+3"              ,1000 , 1300                   ),
  PMI     ("OMX Nordic Exchange Stockholm AB - Fixed Income"      ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  PNK     ("US 'Other OTC' and Grey Market"                       ,"US/Eastern"      ,930  , 1600                   ), 
  PPB     ("Proveedor Integral De Precios"                        ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  PRA     ("Prague Stock Exchange"                                ,"CET"                 ,800  , 1700                   ), 
  PRL     ("PRODIGY FINANCE LONDON"                               ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  PSE     ("NYSE Arca"                                            ,"US/Eastern"      ,930  , 1600                   ),
  PTX     ("Pure Trading ATS Level 1"                             ,"Canada/Eastern"              ,800  , 1700                   ),
  PXE     ("Power Exchange Central Europe"                        ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  QMH     ("Scoach Switzerland AG"                                ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  QTO     ("Bolsa de Valores de Quito"                            ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  RBB     ("THOMSON REUTERS"                                      ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  RCT     ("SOURCE IS A THOMSON REUTERS CONTRIBUTOR"              ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  RFX     ("ROSARIO FUTURES and OPTIONS EXCHANGE"                 ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  RIX     ("The Riga Stock Exchange"                              ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  RSE     ("Rwanda Stock Exchange"                                ,"CAT"            ,448  , 1000                   ),
  RSQ     ("Rasdaq Stock Exchange Equities"                       ,"EET"                 ,930  , 1830                   ), 
  RTB     ("NP RTS"                                               ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  RTF     ("TRFIT COMPOSITE"                                      ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  RTS     ("Russian Trading System - RTS"                         ,"Europe/Moscow"             ,1000 , 1850                   ),
  SAO     ("Bolsa de Valores do Estado de Sao Paulo"              ,"America/Sao_Paulo"               ,1000 , 1700                   ), 
  SAP     ("Sapporo Securities Exchange"                          ,"GMT+9"               ,900  , 1530                   ), 
  SAU     ("Saudi Arabian Stock Exchange (Tadawul)"               ,"Asia/Riyadh"                ,1100 , 1530                   ),
  SCP     ("NYSE Arca when trading NASDAQ Capital Market"         ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  SEP     ("Perspektiva Stock Exchange"                           ,"EET"                 ,1100 , 1830                   ),
  SES     ("Singapore Exchange Securities Trading"                ,"Singapore"              ,900  , 1700                   ), 
  SET     ("The Stock Exchange of Thailand"                       ,"GMT+7"               ,930  , 1700                   ), 
  SFC     ("Sibiu Monetary-Financial and Commodities Exchange"    ,"EET"                 ,930  , 1800                   ),
  SFE     ("Sydney Futures Exchange"                              ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  SFX     ("South African Futures Exchange"                       ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  SGE     ("Shanghai Gold Exchange"                               ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  SGO     ("Bolsa de Comercio de Santiago"                        ,"America/Santiago"                ,930  , 1600                   ), 
  SHF     ("Shanghai Futures Exchange"                            ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  SHH     ("Shanghai Stock Exchange"                              ,"Asia/Shanghai"               ,900  , 1500                   ), 
  SHZ     ("Shenzhen Stock Exchange"                              ,"GMT+8"              ,900  , 1500                   ), 
  SIC     ("Singapore Commodity Exchange Ltd"                     ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  SIG     ("MTF Sigma-X Dark Pool"                                ,"Europe/London"              ,800  , 1630                   ), 
  SIM     ("Singapore Exchange Derivatives Trading Ltd"           ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),  
  SMA     ("Sociedade Operadora do Mercado de Ativos"             ,"America/Sao_Paulo"              ,1000 , 1700                   ), 
  SNF     ("SWX Non Listed Investment Funds"                      ,"CET"                ,900  , 1730                   ), 
  SOE     ("Infobolsa Spanish Outcry equities"                    ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  SPS     ("SUPERINT DE BANCA Y SEGURO"                           ,"Europe/Moscow"                ,1100 , 1800                   ),
  SRA     ("SCANRATE"                                             ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  SRJ     ("Sarajevo Stock Exchange"                              ,"CET"                   ,900  , 1330                   ),
  ST      ("STOCKHOLM STOCK EXCHANGE"                             ,"Europe/Stockholm"              ,900  , 1630                   ),
  STO     ("OMX Nordic Exchange Stockholm AB - Russian Derivatives", "Europe/Stockholm",900 ,1630 ),
  /**
   * STU closes at 2200, so with the default 15 minute delay getCloseTimePlusDelay returns 2215.
   */
  STU     ("Stuttgart Stock Exchange"                             ,"CET"                 ,800  , 2200                   ), 
  STX     ("STOXX"                                                ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  SWB     ("SWEDBANK"                                             ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  SWX     ("Swiss Exchange"                                       ,"CET"                 ,900  , 1730                   ), 
  TA      ("TEL AVIV STOCK EXCHANGE"                              ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  TAI     ("Taiwan Stock Exchange"                                ,"GMT+8"               ,900  , 1330                   ), 
  TCE     ("Tokyo Commodity Exchange (TOCOM)"                     ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  TDG     ("Tradegate AG"                                         ,"CET"                 ,800  , 2200                   ), 
  /**
   * TFF has a zone id that would pass, but it has no hours, so hasValidOpenAndCloseTime alone
   * makes parse return UNKNOWN for it.
   */
  TFF     ("Tokyo Financial Exchange"                             ,"GMT+9"               ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  TFX     ("THAILAND FUTURES EXCHANGE PUBLIC COMPANY LIMITED"     ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  THM     ("Third Market Corp"                                    ,"US/Eastern"      ,930  , 1600                   ),
  TIM     ("Taiwan Futures Exchange"                              ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  /**
   * The 1725 close applies on TLV's ordinary trading days. getCloseTime returns 1625 on Sundays,
   * and isWeekend gives TLV a Friday–Saturday weekend, so Sunday counts as a trading day here.
   */
  TLV     ("The Tel Aviv Stock Exchange"                          ,"Israel"              ,945  , 1725                   ),
  TLX     ("Tallinn Stock Exchange (Estonia)"                     ,"EET"                 ,1000 , 1600                   ),
  TMX     ("TMX Select"                                           ,"Canada/Eastern"              ,800  , 1700                   ),
  TOF     ("MTF - The Order Machine"                              ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  TOR     ("The Toronto Stock Exchange"                           ,"Canada/Eastern"      ,930  , 1700                   ), 
  TRQ     ("Turquoise"                                            ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  TTS     ("Trinidad and Tobago Stock Exchange"                   ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  TUN     ("Tunis Stock Exchange"                                 ,"Africa/Tunis"               ,900  , 1410                   ), 
  TWB     ("TRADEWEB"                                             ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  TWE     ("TRADEWEB"                                             ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  TWO     ("Gretai Securities Market"                             ,"GMT+8"               ,900  , 1330                   ),
  TYO     ("Tokyo Stock Exchange"                                 ,"GMT+9"               ,900  , 1500                   ),
  UAX     ("Ukraine Stock Exchange"                               ,"EET"                 ,1030 , 1700                   ), 
  UFL     ("UBS"                                                  ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  /**
   * UGS closes at 900. Because the times are compared as integers, a local time of 09:00 (value
   * 900) is still open and 09:01 is post close.
   */
  UGS     ("Uganda Securities Exchange"                           ,"EAT"            ,448  , 900                    ),
  UPC     ("UPCOM Stock Exchange"                                 ,"GMT+7"               ,900  , 1500                   ), 
  USA     ("Thomson Reuters LPC/LSTA Mark-to-Market Pricing - USA",""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  USE     ("United Stock Exchange of India Ltd"                   ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  VAM     ("VALMER"                                               ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  VIE     ("Vienna Stock Exchange - CEGH"                         ,"CET"                 ,855  , 1735                   ),
  VIX     ("Nordic Viking Market"                                 ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  VLX     ("National Stock Exchange of Lithuania"                 ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  VPA     ("ARGENTINA VECTOR DE PRECIOS"                          ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  VTX     ("SWX Europe PLC"                                       ,"CET"                 ,900  , 1730                   ),
  WBT     ("Warsaw Commodities Exchange"                          ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  WGL     ("WOOD GUNDY LONDON"                                    ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  WPG     ("The Winnipeg Commodity Exchange"                      ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  WSE     ("Warsaw Stock Exchange"                                ,"CET"                 ,900  , 1705                   ), 
  WSF     ("Warsaw Stock Exchange Futures"                        ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  XBO     ("MiFID - Reuters Consolidated"                         ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  XCA     ("Japan consolidated"                                   ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),
  XPH     ("NASDAQ OMX PSX  SE"                                   ,"US/Eastern"      ,930  , 1600                   ),  
  Z       ("SWISS STOCK EXCHANGE"                                 ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ),  
  ZAG     ("The Zagreb Stock Exchange"                            ,"CET"                 ,900  , 1630                   ),
  ZHC     ("Zhengzhou Commodity Exchange"                         ,""                 ,Integer.MAX_VALUE,Integer.MAX_VALUE                   ), 
  /**
   * ZSE closes at 930. With the default delay, getCloseTimePlusDelay returns 945.
   */
  ZSE     ("Zimbabwe Stock Exchange"                              ,"CAT"            ,800  , 930                    ),
  /**
   * LN and NY follow the alphabetical block. Their position affects only ordinal() and the order
   * of values().
   */
  LN      ("S&P CaqIq CDS London"                                 ,"Europe/London"               ,800  , 1630 		   ),
  NY      ("S&P CaqIq CDS New York"                               ,"US/Eastern"      ,930  , 1600                   ),
  /**
   * Every failed parse falls back to UNKNOWN. It has GMT and hours of 0 to 2400, so it passes both
   * validity checks itself. isValid still reports false for the code "UNKNOWN", because it
   * compares the parse result against this constant.
   */
  UNKNOWN ("UNKNOWN"                                              ,"GMT"              ,0    , 2400                   );
  
  
  public static final SimpleDateFormat TEST_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
  /**
   * The snap delay the four-argument constructor passes on, so it applies to every constant that
   * has no fifth column.
   */
  public static final int SNAP_DELAY_MINUTES_DEFAULT = 15;
  /**
   * Built on demand from TimeZone.getAvailableIDs and shared by all constants. Because the field
   * is volatile, a thread that sees the reference also sees the set completely filled.
   */
  private static volatile HashSet<String> availableTimezoneIds;
  //@formatter:on
  public final String name;
  /**
   * The id handed to TimeZone.getTimeZone. It may be empty, a "GMT+n" offset or a region id, and
   * hasValidTimezoneId checks it before use.
   */
  public final String timezoneId;
  /**
   * Opening time as hour*100+minute in the exchange's zone, or Integer.MAX_VALUE when no hours are
   * configured.
   */
  public final int openLocal;
  /**
   * Closing time in the same hhmm form. Round-the-clock entries use 2400, and entries without
   * hours use Integer.MAX_VALUE.
   */
  public final int closeLocal;
  /**
   * Set on the first getTimezone call whose id is valid. While the id is invalid it stays null, so
   * every call repeats the validity check and gets null.
   */
  private TimeZone cachedTimezone;
  /**
   * The number of minutes getCloseTimePlusDelay adds to closeLocal; it is fixed per constant by
   * the constructor.
   */
  private final int snapDelayMinutes;
  
  
  /**
   * The four-column form used by most constants. It delegates with SNAP_DELAY_MINUTES_DEFAULT.
   */
  Exchange(final String name, final String timezone, final int open_local, final int close_local) {
    this(name, timezone, open_local, close_local, SNAP_DELAY_MINUTES_DEFAULT);
  }
  
  /**
   * Stores the values as given. No range or zone check runs here, so entries with placeholder
   * hours or an empty zone are filtered only later, by parse or getTimezone.
   */
  Exchange(final String name, final String timezone, final int open_local, final int close_local, final int snapDelayMinutes) {
    this.name = name;
    this.timezoneId = timezone;
    this.openLocal = open_local;
    this.closeLocal = close_local;
    this.snapDelayMinutes = snapDelayMinutes;
  }
  
  
  /**
   * Synchronized on the Exchange class, as parse is. It returns false for unrecognised codes, for
   * codes without hours or a usable zone, and for "UNKNOWN", which cannot be told apart from the
   * failure result.
   */
  public static synchronized boolean isValid(final String name) {
    return parse(name) != UNKNOWN;
  }
  
  /**
   * Decides whether timezoneId can safely be handed to TimeZone.getTimeZone. Empty and
   * Etc-prefixed ids fail, GMT-prefixed ids pass with no lookup, and any other id must appear in
   * the platform's available id list.
   */
  public final boolean hasValidTimezoneId() {
    // Empty ids mark entries that have no zone, such as AFT.
    if (this.timezoneId == null || this.timezoneId.length() == 0) { return false; }
    // Both prefix tests lower-case the id first, so "Etc/..." and "etc/..." are rejected alike.
    if (this.timezoneId.toLowerCase().startsWith("etc")) { return false; }
    // Offsets such as "GMT+4" or "GMT+9" are accepted here without consulting the platform list.
    if (this.timezoneId.toLowerCase().startsWith("gmt")) { return true; }
    // The id set is built once, the first time a non-GMT id needs checking, and is then reused by
    // every constant.
    if (availableTimezoneIds == null) {
      final HashSet<String> ids = new HashSet<>();
      for (final String id : TimeZone.getAvailableIDs()) {
        ids.add(id);
      }
      // The field is assigned only after the local set is complete, so readers never see a partly
      // filled set. Two threads may both build it, and each builds the same contents.
      availableTimezoneIds = ids;
    }
    // The match is exact and case-sensitive, so "US/Eastern" or "CET" passes only if the running
    // platform lists that precise string.
    return availableTimezoneIds.contains(this.timezoneId);
  }
  
  /**
   * False when either time is the Integer.MAX_VALUE placeholder. No other range check is made, so
   * 0 to 2400 passes.
   */
  public final boolean hasValidOpenAndCloseTime() {
    if (this.openLocal == Integer.MAX_VALUE || this.closeLocal == Integer.MAX_VALUE) { return false; }
    return true;
  }
  
  /** parses a string into a {@link Exchange} returns {@link #UNKNOWN} if the exchange is not recognized. */
  public static synchronized Exchange parse(final String name) {
    // Every failure path, a null name included, ends in the catch or the final return, so callers
    // get UNKNOWN rather than null or an exception.
    try {
      // Trimming and upper-casing let " lse " resolve to LSE. A null name throws here and the
      // catch below handles it.
      final String clean = name.trim().toUpperCase();
      // valueOf matches only constant identifiers. An unmatched string throws
      // IllegalArgumentException, which the catch turns into UNKNOWN.
      final Exchange exchange = Exchange.valueOf(clean);
      // A constant that exists but lacks hours or a usable zone, such as TFF, becomes UNKNOWN. Any
      // other result therefore has numeric hours and a zone id that getTimezone accepts.
      if (exchange.hasValidOpenAndCloseTime() && exchange.hasValidTimezoneId()) { return exchange; }
      return UNKNOWN;
    } catch (final Exception e) {
      return UNKNOWN;
    }
  }
  
  /** @return the local time for an exchange close time. */
  public final int getCloseTime(final Date date) {
    // Only TLV varies by day, returning 1625 instead of 1725 on a Sunday in its own zone. Every
    // other constant returns closeLocal whatever the date.
    if (this == TLV) {
      final Calendar calendar = this.getLocalTime(date);
      // Sunday is judged in the exchange's zone through getLocalTime, not in the JVM default zone.
      if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { return 1625; }
    }
    return this.closeLocal;
  }
  
  /** @return the local time calendar for the given date */
  public final Calendar getLocalTime(final Date date) {
    // The calendar is created in the exchange's zone, so HOUR_OF_DAY and DAY_OF_WEEK read local
    // exchange values. For example, a Date at 14:00 UTC reads 09:00 in US/Eastern while that zone
    // is at UTC−5.
    final Calendar localTime = Calendar.getInstance(this.getTimezone());
    // setTime keeps the instant and changes only how its fields are reported. Each call returns a
    // new calendar, so callers may change it freely.
    localTime.setTime(date);
    return localTime;
  }
  
  /** @return the local time for an exchange open time. */
  public final int getOpenTime(final Date date) {
    // The date is ignored, so each constant opens at openLocal on every day.
    return this.openLocal;
  }
  
  /** @return the trading day type, will have a value of unknown if there is an exception */
  public final ExchangeDayType getDayType(final Date date) {
    try {
      // Holiday is checked before weekend, so a holiday that falls on a weekend reports HOLIDAY
      // here, while getStatus reports WEEKEND for the same date.
      if (this.isHoliday(date)) { return ExchangeDayType.HOLIDAY; }
      if (this.isWeekend(date)) { return ExchangeDayType.WEEKEND; }
      return ExchangeDayType.BUSINESS_DAY;
    } catch (final Exception e) {
      return ExchangeDayType.UNKNOWN;
    }
  }
  
  /** returns true if the exchange will have trading for the specified date, returns false on a weekend / holiday.
   * 
   * @throws ValidationException if the Worldwide Exchange Calendar is not available. */
  public final boolean isBusinessDay(final Date date) throws ValidationException {
    // Holiday is checked first, so an unavailable calendar throws ValidationException even for a
    // weekend date. Swapping the order would let weekends return false without the calendar.
    if (this.isHoliday(date) || this.isWeekend(date)) { return false; }
    return true;
  }
  
  /** returns true if there is a trading holiday for the specified date for this exchange. */
  public final boolean isHoliday(final Date date) throws ValidationException {
    // This check sits outside the try, so its ValidationException reaches callers. Inside the try,
    // any error turns into "not a holiday".
    if (!WorldwideExchangeCalendar.isValid()) { throw new ValidationException("Market Holiday calendar is not available."); }
    try {
      // Uses the exchange-local calendar date. An instant late on Monday in UTC can therefore be
      // checked against Tuesday in a zone ahead of UTC.
      final Calendar calendar = this.getLocalTime(date);
      // The local calendar is reduced to an int date by Model.calendarToIntDate, the form that the
      // singleton's isHoliday takes together with this exchange.
      final int NMD = Model.calendarToIntDate(calendar);
      // Ask the shared calendar singleton whether this exchange has a holiday on that int date.
      return WorldwideExchangeCalendar.getSingleton().isHoliday(this, NMD);
    } catch (final Exception e) {
      return false;
    }
  }
  
  /**
   * Delegates straight to the calendar singleton, without the WorldwideExchangeCalendar.isValid
   * check that isHoliday makes first.
   */
  public final ArrayList<Integer> getHolidays() {
    return WorldwideExchangeCalendar.getSingleton().getHolidays(this);
  }
  
  /**
   * Returns 15 unless the constant passed a fifth argument, for example 52 for ASX or 37 for NYS.
   */
  public final int getSnapDelayInMinutes() {
    return this.snapDelayMinutes;
  }
  
  /**
   * Adds the snap delay to closeLocal using Calendar arithmetic, so minutes carry into hours. It
   * reads closeLocal directly, so TLV's Sunday close from getCloseTime is not used here.
   */
  public final int getCloseTimePlusDelay() {
    // Splits the hhmm value: 1635 / 100 gives hour 16.
    final int hour = this.closeLocal / 100;
    // The remainder gives the minutes: 1635 - 1600 = 35.
    final int min = this.closeLocal - hour * 100;
    // Only the time-of-day fields matter, so a calendar for the current date in the JVM default
    // zone serves as scratch space. The result is again an hhmm integer.
    final Calendar calendar = Calendar.getInstance();
    // A Calendar from getInstance is lenient, so the hour 24 from a 2400 close moves to midnight
    // of the next day. EJV therefore yields 0 * 100 + 15 = 15, meaning 00:15.
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, min);
    // Seconds and milliseconds are cleared so the calendar holds exactly hh:mm:00 before the delay
    // is added.
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    // Adding minutes carries over the hour: 16:50 plus 15 gives 17:05, returned as 1705.
    calendar.add(Calendar.MINUTE, this.getSnapDelayInMinutes());
    // The day is dropped, so a result past midnight comes back as a small number. For example,
    // 2350 plus 15 minutes gives 0005, returned as 5.
    return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
  }
  
  /** @return the exchange's timezone. */
  public final TimeZone getTimezone() {
    // The zone is cached on the first call whose id is valid. An invalid id leaves the cache null,
    // and the method returns null.
    if (this.cachedTimezone == null) {
      // The id is checked first because TimeZone.getTimeZone returns GMT for an id it does not
      // recognise instead of failing.
      if (this.hasValidTimezoneId()) {
        this.cachedTimezone = TimeZone.getTimeZone(this.timezoneId);
      }
    }
    return this.cachedTimezone;
  }
  
  /** true if the date is a non-holiday weekday between the opening and closing times for this exchange. */
  public final boolean isOpen(final Date date) throws ValidationException {
    // localTime is read up front for the time comparison. The weekend test runs before the holiday
    // test, so weekends return false even when the holiday calendar is unavailable, while weekdays
    // then throw ValidationException.
    final Calendar localTime = this.getLocalTime(date);
    if (this.isWeekend(date)) { return false; }
    if (this.isHoliday(date)) { return false; }
    // Builds an hhmm value from the local fields: 09:30 gives 930 and 16:00 gives 1600.
    final int localTimeValue = 100 * localTime.get(Calendar.HOUR_OF_DAY) + localTime.get(Calendar.MINUTE);
    // Both bounds are inclusive. For NYS, 930 and 1600 count as open, while 929 and 1601 do not.
    if (localTimeValue < this.getOpenTime(date) || localTimeValue > this.getCloseTime(date)) { return false; }
    return true;
  }
  
  /**
   * Follows the same steps as isOpen but names the reason. Any exception, including the
   * ValidationException from the holiday calendar, becomes UNKNOWN.
   */
  public final ExchangeStatus getStatus(final Date date) {
    try {
      final Calendar localTime = this.getLocalTime(date);
      // Weekend takes precedence over holiday here, the reverse of getDayType.
      if (this.isWeekend(date)) { return ExchangeStatus.WEEKEND; }
      if (this.isHoliday(date)) { return ExchangeStatus.HOLIDAY; }
      final int localTimeValue = 100 * localTime.get(Calendar.HOUR_OF_DAY) + localTime.get(Calendar.MINUTE);
      // Before the opening on a trading day. For example, NYS at 09:29 local (929) is pre-open.
      if (localTimeValue < this.getOpenTime(date)) { return ExchangeStatus.TRADING_DAY_PRE_OPEN; }
      // Counts only when strictly after the day's close from getCloseTime, so TLV's Sunday 1625
      // applies: 16:26 on a Sunday is post-close.
      if (localTimeValue > this.getCloseTime(date)) { return ExchangeStatus.TRADING_DAY_POST_CLOSE; }
      return ExchangeStatus.TRADING_DAY_OPEN;
    } catch (final Exception e) {
      return ExchangeStatus.UNKNOWN;
    }
  }
  
  /** @return true if the trading day is a weekend */
  public final boolean isWeekend(final Date date) {
    // Reads the weekday in the exchange's zone, so the same instant can be Friday for one exchange
    // and Saturday for another.
    final Calendar localTime = this.getLocalTime(date);
    // Only MUS, TLV and KUW use a Friday–Saturday weekend. Every other constant, UNKNOWN included,
    // uses Saturday–Sunday.
    if (this == Exchange.MUS || this == Exchange.TLV || this == Exchange.KUW) {
      // For these three, Sunday is a weekday, which is why TLV's Sunday branch in getCloseTime can
      // be reached.
      if (localTime.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY || localTime.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) { return true; }
    } else {
      // The default weekend rule. Holidays are not considered here; isHoliday handles them
      // separately.
      if (localTime.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || localTime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { return true; }
    }
    return false;
  }
  
  
  
}
