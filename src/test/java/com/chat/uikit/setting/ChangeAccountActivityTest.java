package com.chat.uikit.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.TestSession;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.entity.AccountRecordItem;
import com.chat.uikit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChangeAccountActivityTest {

    @Test
    public void theAccountsThatSignedInAreListedAndATapSwitchesToTheOther() {
        TestSession.signIn("u1", "Ann");
        TestSession.signIn("u2", "Bob");
        List<Object> switched = new ArrayList<>();
        List<Object> added = new ArrayList<>();
        EndpointManager.getInstance().setMethod("change_account_session", object -> switched.add(object));
        EndpointManager.getInstance().setMethod("add_account_login", object -> added.add(object));

        ChangeAccountActivity activity = Robolectric.buildActivity(ChangeAccountActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerRecordView);
        assertEquals("Bob", ((TextView) row(list, 0).findViewById(R.id.userNameTV)).getText().toString());
        assertEquals("Ann", ((TextView) row(list, 1).findViewById(R.id.userNameTV)).getText().toString());

        row(list, 0).performClick();
        assertEquals(0, switched.size());
        row(list, 1).performClick();
        assertEquals("u1", ((AccountRecordItem) switched.get(0)).uid);
        ((View) list.findViewById(R.id.addAccountLayout).getParent()).performClick();
        assertEquals(1, added.size());
        assertNull(added.get(0));
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
