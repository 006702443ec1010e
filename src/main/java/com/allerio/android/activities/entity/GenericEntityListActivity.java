package com.allerio.android.activities.entity;

import android.os.Bundle;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.fragments.entity.GenericEntityListFragment;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.common.db.entityfactory.GenieEntity;

/**
 * Hosts one GenericEntityListFragment list (speakers, products, points of interest, favourites or
 * search results). The intent's extras are the fragment's arguments: EXTRA_ENTITY_TYPE (the
 * GenieEntity) and the query settings it reads.
 */
public class GenericEntityListActivity extends GenieBaseActivity {
    private static final String TAG = "GenericEntityListFragment";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        final GenieEntity entity = (GenieEntity) getIntent().getSerializableExtra("EXTRA_ENTITY_TYPE");
        if (entity != null) {
            getActionbarCommon().setTitle(getConfig().getNoun(entity, Noun.NounType.PLURAL));
        }

        if (savedInstanceState == null) {
            final GenericEntityListFragment fragment = new GenericEntityListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_host_container, fragment, TAG).commit();
        }
    }
}
