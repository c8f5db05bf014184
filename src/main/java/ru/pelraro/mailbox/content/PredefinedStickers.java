/*
 * Supplies a fixed set of sticker packs that are kept as JSON text inside the class and turned
 * into entities on request. getStickers parses the constant into a JSONObject, hands it to a newly
 * built configuration parser along with the caller's error listener, and returns the sticker list
 * from the parsed result. No result is cached and no mutable state is kept, so every call parses
 * the full text again. The only data shared between calls is the constant string, and a failure of
 * either caught kind becomes an empty list instead of an exception.
 */
package ru.pelraro.mailbox.content;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailapp.DTOConfigurationJsonParser;
import ru.pelraro.mailapp.StickerPacks;
import ru.pelraro.mailapp.json.StickerPackEntity;

/**
 * Has only static members, so callers use it through the class name and never need an instance.
 * Beyond the sizes named below, the text lists 8 images for pack_1, 7 each for pack_3 and pack_4,
 * 25 for agent_95, 60 for agent_157 and 24 for agent_124. That makes 149 image entries across the
 * eight packs, all parsed again on each call to getStickers.
 */
public class PredefinedStickers {

    /**
     * The text must stay valid JSON in the same layout the configuration parser reads: an object
     * with a "config" object and a "stickers" array. Each pack needs a "name", a "thumbnailUrl"
     * and its own "stickers" array of objects that carry an "imageUrl". The inner quotes are
     * escaped for Java, so an entry added without the backslashes ends the literal early and the
     * class fails to compile. A comma left off or a bracket left unclosed still compiles, but it
     * breaks parsing at runtime, and every caller then gets an empty list rather than the packs
     * that were fine. "config" is empty here, so only the sticker part of the result carries data.
     * There are eight packs, from pack_5 through agent_124, and their sizes differ; pack_5, for
     * example, lists 12 images and pack_2 lists 6.
     */
    public static final String CONFIGURATION_CONTENT_WITH_STICKERS = "{\n" +
            " \"config\": {},    \"stickers\": [{\n" +
            "                        \"name\": \"pack_5\",\n" +
            "                        \"thumbnailUrl\": \"https://stickers.example/img/53/0D98B2.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/3A/28F1C0.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/E4/6C2BE3.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/CD/EF5D42.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/18/E4B583.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/2D/FA3DF9.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/97/542B15.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/2C/F09A02.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/F4/E05999.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/B6/CD2C0B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/DD/38F339.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/65/211FF1.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/BD/766279.png\"\n" +
            "                        }]\n" +
            "                }, {\n" +
            "                        \"name\": \"pack_1\",\n" +
            "                        \"thumbnailUrl\": \"https://stickers.example/img/77/E8540C.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/CE/047730.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/EB/FC0FF0.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/09/E90EED.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/E9/928D42.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/6E/C5AF6F.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/76/5A2CDE.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/66/1304D7.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/A7/89E112.png\"\n" +
            "                        }]\n" +
            "                }, {\n" +
            "                        \"name\": \"pack_2\",\n" +
            "                        \"thumbnailUrl\": \"https://stickers.example/img/EF/AB0059.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/07/A47D53.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/73/FADC52.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/A6/31727E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/EB/682B1A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/61/E497E1.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/4B/72F4BB.png\"\n" +
            "                        }]\n" +
            "                }, {\n" +
            "                        \"name\": \"pack_3\",\n" +
            "                        \"thumbnailUrl\": \"https://stickers.example/img/7D/5CA6E8.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/43/47F56F.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/C0/583132.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/70/512113.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/A5/6683BB.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/94/9CA6EF.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/43/49CEC6.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/B7/54014D.png\"\n" +
            "                        }]\n" +
            "                }, {\n" +
            "                        \"name\": \"pack_4\",\n" +
            "                        \"thumbnailUrl\": \"https://stickers.example/img/48/8E35EB.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/6A/29641D.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/67/AD7FF0.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/E4/848A1A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/08/04DE3E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/CA/036C64.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/1F/639666.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/BC/95BA2B.png\"\n" +
            "                        }]\n" +
            "                }, {\n" +
            "                        \"name\": \"agent_95\",\n" +
            "                        \"thumbnailUrl\": \"https://stickers.example/img/A5/DC3118.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/34/B01EB5.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/06/AEBF82.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/3D/B1A777.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/C8/0DE327.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/B0/C54D69.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/5D/DA7569.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/4C/DAC879.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/22/C507F8.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/BF/34D008.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/64/774B2A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/99/72DA6A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/2E/94E766.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/59/D95C8E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/1D/334E9E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/FC/FBB100.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/F6/672034.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/67/DB852A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/4E/43975C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/44/BB5948.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/EE/847B01.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/90/41D6AA.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/11/A8837F.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/7A/BE6413.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/54/DB3E0C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/63/2BAEA7.png\"\n" +
            "                        }]\n" +
            "                }, {\n" +
            "                        \"name\": \"agent_157\",\n" +
            "                        \"thumbnailUrl\": \"https://stickers.example/img/2B/6A1979.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/4B/2F1FCE.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/BE/DA6C7B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/9F/6C41A5.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/1D/98E6B9.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/FE/B9E771.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/8B/2BB7C7.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/71/21B638.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/97/942772.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/D2/F36CC8.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/F2/FD0445.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/FA/97DA9C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/65/CC1C85.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/C7/E77D4B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/60/E41191.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/79/B3451D.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/BF/5EE092.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/37/DA2E56.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/1F/F56CBB.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/19/A6B478.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/8C/A1A35B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/15/968B1C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/9B/B3682C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/B7/E1B492.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/BF/52430C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/38/76524C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/F0/C62D9E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/19/5A945B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/70/3B4DC6.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/C2/35DAC3.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/89/D32098.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/7E/BD083E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/D5/E6D3E0.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/95/54940C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/18/884F88.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/17/5FA2D6.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/03/40D842.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/4D/8FCA1A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/D3/FDDF3F.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/C5/3DC22F.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/1E/E64BB0.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/EE/8067FE.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/68/51F20F.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/D1/882735.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/32/316431.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/EA/B95D5D.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/A8/99FDDF.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/D2/9B7E0B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/DB/984D14.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/C5/6DF9A3.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/E7/AD757B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/A9/3DCA3E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/BF/23633D.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/59/1CF43B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/E3/810B7A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/B4/CAD466.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/48/687E4B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/B9/4A8B45.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/46/4EF001.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/4C/CD41BA.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/CB/DCE33F.png\"\n" +
            "                        }]\n" +
            "                }, {\n" +
            "                        \"name\": \"agent_124\",\n" +
            "                        \"thumbnailUrl\": \"https://stickers.example/img/84/C9F4AA.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/89/5CB0C4.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/AA/98E0C2.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/90/58B491.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/0B/808D0E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/A9/1CF1DB.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/A6/A79B57.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/79/45FE92.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/36/87B629.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/50/CD93A0.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/2B/1FD6ED.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/DD/72E75D.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/29/307A82.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/88/C73A7C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/1B/FC7499.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/B5/620A5A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/F8/3A9000.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/09/EE87C0.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/33/5A4927.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/D6/541580.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/94/048D0E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/88/35A491.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/AF/417E1E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/F0/1C7CAE.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://stickers.example/img/20/6D8774.png\"\n" +
            "                        }]\n" +
            "                }]}";

    // Parses the built-in sticker configuration; an unparsable configuration yields an empty list.
    public static List<StickerPackEntity> getStickers(DTOConfigurationJsonParser.ParseErrorListener errorListener) {
        // One try block covers building the JSON, creating the parser and parsing, so a failure at
        // any of these steps reaches the same fallback. Only the two exception types named in the
        // catch are handled. Any other exception thrown inside, such as a runtime exception from
        // the parser, is not caught here and reaches the caller unchanged.
        try {
            // Turns the constant into a JSONObject on every call, and nothing stores the result
            // for the next call. A syntax error in the text, such as a missing comma or an
            // unclosed bracket, is thrown here as a JSONException before the parser is ever
            // created. Because the text is fixed, such an error would happen the same way on every
            // call rather than only now and then.
            JSONObject configJsonObject = new JSONObject(CONFIGURATION_CONTENT_WITH_STICKERS);
            // A fresh parser is built for each call and receives the caller's listener, so no
            // parser instance is shared between calls. Whether the listener may be null, and what
            // it is told, depends on the parser class.
            DTOConfigurationJsonParser configurationJsonParser = new DTOConfigurationJsonParser(errorListener);
            // The root object is passed whole, holding both "config" and "stickers", which matches
            // the layout described for the constant. This call can throw JSONException or
            // RequiredFieldException, and both are caught below.
            StickerPacks configuration = configurationJsonParser.parse(configJsonObject);
            // Returns the list exactly as StickerPacks hands it out. Whether that list is a copy,
            // and whether it may be modified, depends on that class and is not decided here.
            return configuration.getStickers();
        } catch (JSONException | DTOConfigurationJsonParser.RequiredFieldException e) {
            // The caught exception is discarded rather than logged or rethrown, so the empty list
            // is the only sign of failure that this method itself gives. Collections.emptyList
            // returns an immutable list, and an attempt to add to it throws
            // UnsupportedOperationException. A caller that means to change the result therefore
            // has to copy it first. This matters all the more because the successful branch may
            // return a list with different mutability.
            return Collections.emptyList();
        }
    }

}
