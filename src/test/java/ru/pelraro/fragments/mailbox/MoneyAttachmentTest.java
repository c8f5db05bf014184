/*
 * Loads one mail's content through the app's own command pipeline and checks the money transfer it
 * carries once converted for display. A mail with one pending transfer is delivered and the
 * account signed in; then a load-content command for the mail id is built from the mailbox
 * context's transport and submitted through CommonDataManager. The callback stores the command's
 * result, which the test polls for. The OK status's MailMessageContent holds AttachMoney entries,
 * which MoneyToViewModelConverter turns into MailAttacheMoney values.
 */
package ru.pelraro.fragments.mailbox;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.TestServer;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.AttachMoneyViewModel;
import ru.pelraro.mailbox.content.MailAttacheMoney;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MoneyToViewModelConverter;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A money transfer attached to a mail: the read screen's body load parses the server's
 * "money" attachment (MoneyAttachParser) into the transfer its strip shows (MailAttacheMoney).
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyAttachmentTest {

    private static final String LOGIN = "user@example.org";

    @Test
    public void bodyLoadReadsTheTransfer() throws Exception {
        MailServerStub server = TestServer.start();
        server.getStore().addAccount(LOGIN, "password");
        // One day after now, in seconds, so that isExpired is false below.
        long expires = System.currentTimeMillis() / 1000 + 86400;
        MailStore.Message mail = server.getStore().deliver("Ann", "ann@example.org", LOGIN, "Money", "<p>For you</p>");
        mail.linked.add("{\"type\":\"money\",\"id\":\"tx-1\",\"meta\":{\"card_type\":\"visa\",\"state\":\"pending\","
                + "\"expires\":" + expires + ",\"amount\":\"12.50\"}}");
        TestServer.signIn(server, LOGIN, "password");
        Application app = RuntimeEnvironment.getApplication();
        CommonDataManager dataManager = CommonDataManager.from(app);
        Command<?, ?> load = dataManager.getMailboxContext().getTransport().createLoadMessageContentCommand(
                app, dataManager.getMailboxContext(), mail.id, RequestInitiator.STANDARD);
        // The callback writes the result into this array, and the await polls it until it is set.
        Object[] result = new Object[1];
        dataManager.submitRequest(load, command -> result[0] = command.getResult());
        TestServer.await(() -> result[0] != null);

        // Casting to CommandStatus.OK throws if the load ended with any other status.
        List<AttachMoney> moneys = ((MailMessageContent) ((CommandStatus.OK<?>) result[0]).getData()).getAttachMoney();
        MailAttacheMoney money = new ArrayList<>(MoneyToViewModelConverter.convert(moneys)).get(0);
        assertEquals("tx-1", money.getId());
        // The amount "12.50" is held as 1250.
        assertEquals(1250, money.getAmount());
        // The JSON names no currency, yet RUB is expected.
        assertEquals(AttachMoneyViewModel.Currency.RUB, money.getCurrency());
        assertEquals(AttachMoneyViewModel.CardType.VISA, money.getCardType());
        assertFalse(money.isExpired());
    }
}
